package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** The debit card details asked for when setting or resetting a UPI PIN. */
data class Card(
    @SerializedName("expiry_month") val expiryMonth: String,
    @SerializedName("expiry_year") val expiryYear: String,
    @SerializedName("last6") val lastSixDigits: String,
)
