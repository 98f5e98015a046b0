/*
 * Pairs a pickup direction location with its pickup note information.
 */
package yoda.rearch.models.track

data class PickupDirectionDetails(
        val pickupDirectionLocation: PickupDirectionLocation,
        val pickupNoteInfo: PickupNotesInfo
)
