/*
 * Classifies a throwable as network-unavailable when the connection failed or the host could not
 * be resolved.
 */
package eu.zenrelia

import java.net.ConnectException
import java.net.UnknownHostException

object ErrorUtils {
    fun isNetworkUnavailable(error: Throwable): Boolean {
        return when (error) {
            is ConnectException, is UnknownHostException -> {
                true
            }
            else -> false
        }
    }
}
