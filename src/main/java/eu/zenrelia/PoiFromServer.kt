/*
 * A list of strings read by position: latitude, longitude, name, description. Missing entries give
 * 0.0 or null, and each value is computed once, on first access.
 */
package eu.zenrelia

class PoiFromServer : ArrayList<String>() {
    val latitude: Double by lazy { if (size > 0) this[0].toDouble() else 0.0 }
    val longitude: Double by lazy { if (size > 1) this[1].toDouble() else 0.0 }
    val name: String? by lazy { if (size > 2) this[2] else null }
    val description: String? by lazy { if (size > 3) this[3] else null }
}
