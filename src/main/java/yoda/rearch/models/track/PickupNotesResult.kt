/*
 * Holder pairing an availability flag with optional PickupNotesInfo; it carries no Gson key
 * annotations.
 */
package yoda.rearch.models.track

data class PickupNotesResult(
    val pickupNoteAvailable: Boolean,
    val pickupNoteInfo: PickupNotesInfo?
)
