/*
 * Failure carrying a TrackSyncState category and an optional custom message.
 */
package eu.zenrelia

class SyncException(val type: TrackSyncState, val customMsg: String? = null): Throwable()
