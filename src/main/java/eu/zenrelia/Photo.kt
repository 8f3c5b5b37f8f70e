/*
 * Mutable data holder of five nullable fields, with value equality.
 */
package eu.zenrelia

data class Photo(var d: String?, var f: String?, var i: String?, var x: Int?, var y: Int?)
