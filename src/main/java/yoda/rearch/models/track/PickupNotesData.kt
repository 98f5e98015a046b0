/*
 * Wraps a mutable ArrayList of pickup direction and note pairs.
 */
package yoda.rearch.models.track

data class PickupNotesData(
        val pickupNoteDetails: ArrayList<PickupDirectionDetails>
)
