package yoda.rearch.core.rideservice.discovery.stores

import com.google.gson.annotations.SerializedName

/**
 * A store order the store web screens track or take feedback for.
 */
data class StoreFeedbackItem(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("area_id") val areaId: String,
    @SerializedName("rating") val rating: Int,
    @SerializedName("campaign_id") val campaignId: String?
)
