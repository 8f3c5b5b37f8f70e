/*
 * Mutable data holder of four nullable strings, with value equality.
 */
package eu.zenrelia

data class Poi(var d: String?, var n: String?, var x: String?, var y: String?) {
}
