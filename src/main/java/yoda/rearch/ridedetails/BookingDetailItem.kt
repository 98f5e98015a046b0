/*
 * One booking detail row parsed by Gson, holding an optional icon URL, header text and sub text.
 */
package yoda.rearch.ridedetails

import com.google.gson.annotations.SerializedName

data class BookingDetailItem(
    @SerializedName("icon_url") val imageUrl: String? = null,
    @SerializedName("text") val headerText: String? = null,
    @SerializedName("sub_text") val subHeaderText: String? = null
)
