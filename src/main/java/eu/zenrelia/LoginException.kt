/*
 * Throwable carrying a login state and an optional custom message.
 */
package eu.zenrelia

class LoginException(val type: LoginState, val customMsg: String? = null) : Throwable()
