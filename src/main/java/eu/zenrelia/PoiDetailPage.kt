package eu.zenrelia

/**
 * Both constants are private to this file.
 */
private const val IGNORE_OFFLINE_MODE = "IGNORE_OFFLINE_MODE"
private const val POI_GUID = "poiGuid"
