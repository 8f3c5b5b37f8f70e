/*
 * Holds the token of a login result, which may be null.
 */
package eu.zenrelia

data class LoginResponse(val token: String?)
