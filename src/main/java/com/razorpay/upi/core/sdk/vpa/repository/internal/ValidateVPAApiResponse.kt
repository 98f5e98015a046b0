/*
 * Models the reply to a VPA validation: status fields, an optional error, and the result under the
 * payload key.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.vpa.model.ValidateVPAResponse

/**
 * Only error is declared nullable, but Gson can still leave the other fields null when their keys
 * are absent.
 */
data class ValidateVPAApiResponse(
    @SerializedName("error")
    val error: CustomError?,
    val status: String,
    val responseCode: String,
    val responseMessage: String,
    @SerializedName("payload") val validateVPAResponse: ValidateVPAResponse,
    val udfParameters: String,
)
