/*
 * Immutable value pairing a login email with its password.
 */
package eu.zenrelia

data class LoginRequest(val email: String, val password: String)
