/*
 * Checks whether a whole string matches Android's built-in email-address pattern.
 */
package eu.zenrelia

import android.util.Patterns

object ValidatorUtil {
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
