/*
 * Sync states of a track: first, in progress, synced, not logged in, and failure causes.
 */
package eu.zenrelia

enum class TrackSyncState{
    FIRST,
    IN_PROGRESS,
    SYNCED,
    NOT_LOGGED,
    FAIL_NO_CONNECTION,
    FAIL_UNKNOWN,
    FAIL_GETTING_SERVER_TRACKS,
    FAIL_CREATING_SERVER_TRACKS,
    FAIL_UPDATING_SERVER_TRACKS,
    FAIL_UPDATING_LOCAL_TRACKS,
}
