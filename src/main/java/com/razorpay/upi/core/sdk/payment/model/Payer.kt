/*
 * Identifies the paying side by VPA and fund source id; Gson may leave either null.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName

data class Payer (
    @SerializedName("vpa")
    val vpa: String?,
    @SerializedName("fundsource_id")
    val fundSourceId: String?
)
