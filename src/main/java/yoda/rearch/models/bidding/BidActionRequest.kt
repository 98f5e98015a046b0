/*
 * Gson-mapped request body naming a bid by index, an action, a booking and a device IMEI.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

data class BidActionRequest(
    @SerializedName("bid_index") val bidIndex: String?,
    @SerializedName("action") val action: String?,
    @SerializedName("booking_id") val bookingId: String?,
    @SerializedName("imei") val imei: String?,
    )
