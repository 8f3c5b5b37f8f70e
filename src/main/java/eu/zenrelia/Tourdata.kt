/*
 * Mutable record of a tour's text attributes, point and POI lists, and map type; every field is
 * nullable.
 */
package eu.zenrelia

data class Tourdata(
    var name: String?,
    var description: String?,
    var start: String?,
    var end: String?,
    var places: String?,
    var height: String?,
    var difficulty: String?,
    var type: String?,
    var onlyAuthor: String?,
    var onlyCEMBA: String?,
    var color: String?,
    var points: List<Point>?,
    var pois: List<Poi>?,
    var mapType: Int?
)
