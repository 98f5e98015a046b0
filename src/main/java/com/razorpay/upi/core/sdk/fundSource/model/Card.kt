/*
 * Card details that Gson maps from the JSON keys last6, expiry_month and expiry_year, all kept as
 * strings.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.google.gson.annotations.SerializedName

data class Card(
    @SerializedName("last6")
    val lastSixDigits: String,

    @SerializedName("expiry_month")
    val expiryMonth: String,

    @SerializedName("expiry_year")
    val expiryYear: String
)
