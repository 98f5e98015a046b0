/*
 * Holds one party of a payment, read and written by Gson under the JSON keys given in each
 * annotation.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName

/**
 * Only fundSource, responseCode and reversalResponseCode have Kotlin names that differ from their
 * JSON keys.
 */
data class PaymentParty(
    @SerializedName("vpa") val vpa: String,
    @SerializedName("fundsource") val fundSource: PaymentFundSource,
    @SerializedName("name")  val name: String,
    @SerializedName("mcc")  val mcc: String,
    @SerializedName("response_code")  val responseCode: String,
    @SerializedName("reversal_response_code")  val reversalResponseCode: String
) {
}
