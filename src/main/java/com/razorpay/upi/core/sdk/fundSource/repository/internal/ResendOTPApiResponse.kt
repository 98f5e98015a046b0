/*
 * OTP resend reply that adds only a UPI transaction id to the shared fund-source response fields.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName

class ResendOTPApiResponse : FundSourceApiResponse() {
    @SerializedName("upi_transaction_id")
    val upiTransactionId: String = ""
}
