package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** The banks most customers link, in the order to show them. */
class PopularBanks(
    @JvmField @SerializedName("popular_banks") val popularBanks: List<PopularBank>
) : RazorpayUpiResponse {
    fun getPopularBanks(): List<PopularBank> = popularBanks
}
