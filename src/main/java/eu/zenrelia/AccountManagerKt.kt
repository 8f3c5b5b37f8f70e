/*
 * Holds the polling settings for the registration email check and the preference key names.
 */
@file:JvmName("AccountManagerKt")

package eu.zenrelia

const val CHECK_EMAIL_INTERVAL_SEC = 1
const val CHECK_EMAIL_TIMES = 16
const val USER_EMAIL = "USER_EMAIL"
const val USER_TOKEN = "USER_TOKEN"
