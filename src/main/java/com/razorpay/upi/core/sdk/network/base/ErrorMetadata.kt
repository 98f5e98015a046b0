package com.razorpay.upi.core.sdk.network.base

import com.google.gson.annotations.SerializedName

/**
 * Holds the gateway and the UPI, payer and payee response codes
 * that come with an error response.
 */
data class ErrorMetadata(
    @SerializedName(value = "gateway")
    val gateway: ErrorGateway?,
    @SerializedName("upi_error_code")
    val upiErrorCode: String?,
    @SerializedName("payer_resp_code")
    val payerRespCode: String?,
    @SerializedName("payee_resp_code")
    val payeeRespCode: String?,
    @SerializedName("payer_reversal_resp_code")
    val payerReversalRespCode: String?,
    @SerializedName("payee_reversal_resp_code")
    val payeeReversalRespCode: String?,
)
