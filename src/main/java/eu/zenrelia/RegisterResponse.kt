/*
 * Holds the uuid from a registration reply, which may be null.
 */
package eu.zenrelia

data class RegisterResponse(val uuid: String?)
