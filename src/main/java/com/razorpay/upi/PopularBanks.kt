package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** The banks most customers link, in the order to show them. */
class PopularBanks(
    @SerializedName("popular_banks") private val popularBanks: List<PopularBank>
) : RazorpayUpiResponse {
    fun getPopularBanks(): List<PopularBank> = popularBanks
}
