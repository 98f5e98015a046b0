/*
 * Gson model for booking metadata, with an optional title and an optional list of detail rows.
 */
package yoda.rearch.ridedetails

import com.google.gson.annotations.SerializedName

data class BookingMetaData(
    @SerializedName("title") val title: String? = null,
    @SerializedName("details") val details: List<BookingDetailItem>? = null
)
