/*
 * Pairs a trip key and numeric id with its last-update string; none of the three may be null.
 */
package eu.zenrelia

data class TripsResponse(var akey: String,
                         var id: Long,
                         var lastupdate: String)
