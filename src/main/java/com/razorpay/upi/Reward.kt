/*
 * Holds a reward's partner details, the texts shown before and after allotment, a coupon code and
 * terms, which Gson maps from snake_case keys; each field defaults to null.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Reward(
    @SerializedName("reward_partner_name") val partnerName: String? = null,
    @SerializedName("reward_partner_logo_url") val partnerLogoUrl: String? = null,
    @SerializedName("pre_allot_text") val preAllotText: String? = null,
    @SerializedName("post_allot_text") val postAllotText: String? = null,
    @SerializedName("coupon_code") val couponCode: String? = null,
    @SerializedName("terms_and_conditions") val termsAndCondition: List<String>? = null
)
