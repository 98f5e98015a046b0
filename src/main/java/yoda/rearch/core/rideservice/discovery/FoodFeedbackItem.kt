package yoda.rearch.core.rideservice.discovery

import com.google.gson.annotations.SerializedName

/**
 * A food order the food web screens track or take feedback for.
 */
data class FoodFeedbackItem(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("area_id") val areaId: String,
    @SerializedName("rating") val rating: Int,
    @SerializedName("campaign_id") val campaignId: String?
)
