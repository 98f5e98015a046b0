/*
 * Holds a mobile number and a token, read from JSON keys of the same names.
 */
package com.razorpay.upi.core.sdk.identity.model

import com.google.gson.annotations.SerializedName

data class GetDeviceTokenResponse(
  @SerializedName("mobile") val mobile: String,
  @SerializedName("token") val token: String,
)
