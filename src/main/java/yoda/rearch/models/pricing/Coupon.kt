/*
 * Gson model of a coupon: code, type and offer text, each nullable.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class Coupon(
        @SerializedName("code")
        val code: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("offer_coupon_text")
        val offerCouponText: String?)
