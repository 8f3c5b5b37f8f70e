package eu.zenrelia

/**
 * Track point sent to the server: x is the longitude, y the latitude.
 */
data class Point(var x: String?, var y: String?)
