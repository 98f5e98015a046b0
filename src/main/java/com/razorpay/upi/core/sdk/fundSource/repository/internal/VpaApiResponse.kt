package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.vpa.model.VPAStatus

/**
 * Gson maps status to a VPAStatus constant, or null if nothing matches.
 */
data class VpaApiResponse(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("status")
    val status: VPAStatus,
    @SerializedName("primary")
    val primary: Boolean
)
