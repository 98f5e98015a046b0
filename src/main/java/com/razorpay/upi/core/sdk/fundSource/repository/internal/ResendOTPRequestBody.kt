/*
 * Request body for resending an OTP, carrying the VPA, the card and the UPI transaction id under
 * snake_case JSON keys.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.Card

data class ResendOTPRequestBody(
    @SerializedName("vpa")
    val vpa: String,
    @SerializedName("card")
    val card: Card,
    @SerializedName("upi_transaction_id")
    val upiTransactionId: String
)
