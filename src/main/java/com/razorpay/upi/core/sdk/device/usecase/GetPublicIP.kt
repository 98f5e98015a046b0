/*
 * Callable use case that returns the repository's getDeviceIp response unchanged.
 */
package com.razorpay.upi.core.sdk.device.usecase

import com.razorpay.upi.core.sdk.network.base.Response

class GetPublicIP {
    suspend operator fun invoke(): Response<String?> {
        return com.razorpay.upi.core.sdk.device.repository.GetPublicIP.getDeviceIp()
    }
}
