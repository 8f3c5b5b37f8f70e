package eu.zenrelia

/**
 * Wrapper for remote data delete failure while not being logged in
 */
class RemoteDeleteNotLoggedException : Throwable()
