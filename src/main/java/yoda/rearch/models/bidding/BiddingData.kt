/*
 * Gson-mapped bidding screen content: header texts, a call-to-action, the list of BidFare options
 * and an AutoAllocateConfig.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

/**
 * The "0" default for defaultSelectionBid applies when the class is constructed in Kotlin without
 * that argument.
 */
data class BiddingData(
    @SerializedName("header") val header: String?,
    @SerializedName("sub_header") val subHeader: String?,
    @SerializedName("suggested_price_text") val suggestedPriceText: String?,
    @SerializedName("cta") val cta: String?,
    @SerializedName("bid_fares") val bidFares: List<BidFare>?,
    @SerializedName("default_selection_bid_index") val defaultSelectionBid: String? = "0",
    @SerializedName("auto_allocate_config") val autoAllocateConfig: AutoAllocateConfig?,
    )
