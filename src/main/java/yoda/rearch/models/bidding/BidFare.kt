/*
 * Bid option from JSON; bidId is read from key bid_index.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

data class BidFare(
    @SerializedName("bid_index") val bidId: String?,
    @SerializedName("amount") val amount: String?,
)
