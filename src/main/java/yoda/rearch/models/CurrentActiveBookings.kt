/*
 * Gson-mapped record of one booking: its id, state and category, each possibly null.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CurrentActiveBookings(
    @SerializedName("id") val bookingId: String?,
    @SerializedName("state") val bookingState: String?,
    @SerializedName("category") val category: String?
)
