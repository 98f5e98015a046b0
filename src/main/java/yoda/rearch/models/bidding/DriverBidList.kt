/*
 * Holds one driver bid as Gson reads it from JSON, each property bound to a snake_case key by its
 * SerializedName annotation. Every field is nullable, so a key missing from the payload leaves
 * that property null.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

/**
 * Display values such as price colour, button labels and expiry text arrive as strings, while the
 * offer start and end times are raw Long values.
 */
data class DriverBidList(
        @SerializedName("bid_index")
        val bidIndex: String?,
        @SerializedName("eta_text")
        val etaText: String?,
        @SerializedName("price_text")
        val priceText: String?,
        @SerializedName("price_text_color")
        val priceTextColor: String?,
        @SerializedName("category_model")
        val categoryModel: String?,
        @SerializedName("category_id")
        val categoryId: String?,
        @SerializedName("rating")
        val rating: String?,
        @SerializedName("positive_cta")
        val positiveCta: String?,
        @SerializedName("negative_cta")
        val negativeCta: String?,
        @SerializedName("offer_expire_text")
        val offerExpiresText: String?,
        @SerializedName("offer_start_time")
        val offerStartTime: Long?,
        @SerializedName("offer_end_time")
        val offerEndTime: Long?,
        @SerializedName("imei")
        val imei: String?
)
