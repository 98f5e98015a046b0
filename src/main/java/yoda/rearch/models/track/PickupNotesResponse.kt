/*
 * Gson-mapped response holding one nullable status string read from the status key.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class PickupNotesResponse(
    @SerializedName("status")
    val status: String?
)
