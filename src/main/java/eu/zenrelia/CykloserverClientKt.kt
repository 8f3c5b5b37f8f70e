/*
 * Header constants used in the server interface's annotations.
 */
@file:JvmName("CykloserverClientKt")

package eu.zenrelia

const val HEADER_TYPE_JSON = "Content-Type: application/json"

const val AUTH = "Authorization"
