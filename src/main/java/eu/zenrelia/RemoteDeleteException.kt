package eu.zenrelia

/**
 * Wrapper for remote data delete failure
 */
class RemoteDeleteException(val customMsg: String? = null) : Throwable()
