/*
 * Gson model of the IP lookup reply, holding the ip string and a nullable error object.
 */
package com.razorpay.upi.core.sdk.device.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

internal data class DeviceIpResponse(
    @SerializedName("error")
    val error: CustomError?,
    @SerializedName("ip")
    val ip: String
)
