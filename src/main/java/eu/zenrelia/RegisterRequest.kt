/*
 * Carries the four nullable registration fields: name, surname, email, password.
 */
package eu.zenrelia

data class RegisterRequest(
  val name: String?, val surname: String?, val email: String?, val password: String?
)
