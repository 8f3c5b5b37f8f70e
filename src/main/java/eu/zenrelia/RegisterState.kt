package eu.zenrelia

/**
 * Register states
 */
enum class RegisterState {

  /**
   * In progress
   */
  IN_PROGRESS,

  /**
   * All good
   */
  REGISTER_SUCCESS,

  /**
   * Unknown fail cause
   */
  REGISTER_FAILED_UNKNOWN,

  /**
   * No internet
   */
  REGISTER_NO_INTERNET,

  /**
   * Server is not ready
   */
  REGISTER_FAILED_NOT_READY,

  /**
   * Server did not provide uuid during registration process
   */
  REGISTER_FAILED_NO_UUID,

  /**
   * General register fail
   */
  REGISTER_FAILED_GENERAL

}
