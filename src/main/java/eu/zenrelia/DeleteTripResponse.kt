/*
 * Body of a trip delete reply; ClientUtils treats status "ok" as success.
 */
package eu.zenrelia

data class DeleteTripResponse(val status: String?)
