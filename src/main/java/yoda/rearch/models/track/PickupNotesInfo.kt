/*
 * Holds a pickup note's mutable, nullable text and audio id.
 */
package yoda.rearch.models.track

import yoda.extensions.isValid

data class PickupNotesInfo(
        var pickupNote: String?,
        val alwaysPersist: Boolean,
        var audioId: String?
) {
    /**
     * True when either field passes the isValid check.
     */
    fun isValidToAdd(): Boolean {
        return pickupNote.isValid() || audioId.isValid()
    }
}
