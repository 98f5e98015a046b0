/*
 * Request body for the availability check, serialized as a single vpa JSON field.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

import com.google.gson.annotations.SerializedName

internal data class CheckVPAAvailabilityRequestBody(
    @SerializedName("vpa")
    val vpa: String
)
