package eu.zenrelia

/**
 * Wrapper for register states in registration process
 */
class RegisterException(
  val type: RegisterState,
  val customMsg: String? = null
) : Throwable()
