/*
 * Gson-mapped JSON holding an integer nca, default 0, and a nullable driver_bids list.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

data class DriverBids(
    @SerializedName("nca") val nca: Int = 0,
    @SerializedName("driver_bids") val driverBids: ArrayList<DriverBidList>? = null
)
