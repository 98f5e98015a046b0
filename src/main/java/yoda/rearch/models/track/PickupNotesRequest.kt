/*
 * Gson request body with a pickup location, notes, booking id, a persistence flag and a type;
 * every field except persistent is nullable.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class PickupNotesRequest(
    @SerializedName("lat")
    val lat: Double?,
    @SerializedName("lng")
    val lng: Double?,
    @SerializedName("notes")
    val notes: Notes?,
    @SerializedName("booking_id")
    val bookingId: String?,
    @SerializedName("persistent")
    val isPersistent: Boolean,
    @SerializedName("type")
    val type: String?
)
