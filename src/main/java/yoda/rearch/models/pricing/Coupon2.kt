package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

/**
 * The coupon a category's price carries: its code, type, offer text and the categories it applies
 * to. Each may be absent independently.
 */
data class Coupon2(
        @SerializedName("code")
        val code: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("offer_coupon_text")
        val offerCouponText: String?,
        @SerializedName("applicable_categories")
        val applicableCategories: List<String>?)
