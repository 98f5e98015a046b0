/*
 * Gson model of a payment's fund source: its IFSC code plus the account number in masked form.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName

data class PaymentFundSource(
    @SerializedName("ifsc")
    val ifsc: String,
    @SerializedName("masked_account_number")
    val maskedAccountNumber: String
)
