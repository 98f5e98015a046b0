/*
 * Declares the Retrofit call that fetches the device's public IP from a caller-supplied URL.
 */
package com.razorpay.upi.core.sdk.device.repository

import com.razorpay.upi.core.sdk.device.repository.internal.DeviceIpResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface DeviceApiInterface {

    @GET
    suspend fun getDeviceIp(@Url url : String) : Response<DeviceIpResponse>
}
