/*
 * Holds one trip record with its text metadata, measurements, photo, point and POI lists, and an
 * error code; every property is nullable and mutable.
 */
package eu.zenrelia

/**
 * As a data class, equals, hashCode and copy cover every constructor property, and since all are
 * var, reassigning one changes the hash of an instance already stored in a hash set or map.
 */
data class TripResponse(
    var aKey: String?,
    var authorname: String?,
    var cembaonly: String?,
    var description: String?,
    var finish: String?,
    var height: Float?,
    var idAutor: String?,
    var idDifficulty: Int?,
    var idMapType: String?,
    var idTour: String?,
    var idType: String?,
    var isowner: Int?,
    var length: Float?,
    var lineColor: String?,
    var name: String?,
    var photos: List<Photo>?,
    var places: String?,
    var points: List<PointFromServer>?,
    var pois: List<PoiFromServer>?,
    var shortCode: String?,
    var start: String?,
    var status: String?,
    var lastupdate: String?,
    var tourEmbed: String?,
    var tourUrl: String?,
    var visible: String?,
    var errcode: Int?
)
