/*
 * Gson model of the availability reply. Error is nullable and is checked first, while available
 * and vpa_suggestions default to false and an empty list.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

@Suppress("JsonStandardCompliance")
internal data class GetVPAAvailabilityAPIResponse(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("available")
    val available: Boolean = false,
    @SerializedName("vpa_suggestions")
    val vpaSuggestions: List<String> = arrayListOf(),
    @SerializedName("error")
    val error: CustomError?,
)
