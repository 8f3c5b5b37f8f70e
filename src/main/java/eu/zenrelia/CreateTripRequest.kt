/*
 * Request body for creating or updating a trip, wrapping a nullable Tourdata.
 */
package eu.zenrelia

data class CreateTripRequest(
        var tourdata: Tourdata?
)
