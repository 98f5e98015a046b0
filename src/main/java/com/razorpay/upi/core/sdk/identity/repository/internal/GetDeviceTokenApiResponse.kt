/*
 * Maps a device token response carrying the mobile number, the token and an optional error.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

data class GetDeviceTokenApiResponse(
    @SerializedName("error") val error: CustomError?,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("token") val token: String,
)
