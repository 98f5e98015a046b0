/*
 * Money amount that Gson maps to the JSON keys currency and value.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.google.gson.annotations.SerializedName

data class Amount(
    @SerializedName("currency")
    val currency: String = "INR",

    @SerializedName("value")
    val value: Long
)
