/*
 * Gson-mapped response to a bid action, carrying a status plus a header, image URL, sub text and
 * call-to-action text for display.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

data class BiddingActionResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("header") val header: String?,
    @SerializedName("img_url") val imgUrl: String?,
    @SerializedName("sub_text") val subText: String?,
    @SerializedName("cta_text") val ctaText: String?,
    )
