/*
 * Verification status result, where both fields are nullable, so callers must handle a missing
 * number or status.
 */
package com.razorpay.upi.core.sdk.identity.model

import com.google.gson.annotations.SerializedName

data class GetVerificationStatusResponse(
  @SerializedName("mobile_number") val mobile: String?,
  @SerializedName("status") val status: DeviceBindStatusEnum?
)
