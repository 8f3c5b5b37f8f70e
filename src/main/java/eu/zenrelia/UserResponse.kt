/*
 * Carries a user's email, name and surname, each read-only and possibly null.
 */
package eu.zenrelia

data class UserResponse(val email: String?, val name: String?, val surname: String?)
