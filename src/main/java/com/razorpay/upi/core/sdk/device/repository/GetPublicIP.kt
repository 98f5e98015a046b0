/*
 * Fetches the device's public IP through a lazily created Retrofit service and returns the SDK's
 * Response, holding either the IP string or an error. Failures are sent to Sentry tagged
 * "GetPublicIPError" and returned, not thrown; only coroutine cancellation propagates.
 */
package com.razorpay.upi.core.sdk.device.repository

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import kotlin.coroutines.cancellation.CancellationException

internal object GetPublicIP {

    /**
     * Built on first use, so RetrofitClient.instance must be usable by the first getDeviceIp call.
     */
    private val deviceApiInterface : DeviceApiInterface by lazy {

        RetrofitClient.instance.create(DeviceApiInterface::class.java)
    }

    suspend fun getDeviceIp() : com.razorpay.upi.core.sdk.network.base.Response<String> {

        try {

            val response = deviceApiInterface.getDeviceIp(Config.NETWORK_IP_URL)

            if (response.isSuccessful && response.body() != null) {

                val publicIp = response.body()

                // A successful HTTP reply may still carry an error in its body; that error is
                // returned instead of the IP.
                if (publicIp!!.error != null) {
                    Sentry.captureException(Throwable(publicIp.error.description), "GetPublicIPError")
                    return com.razorpay.upi.core.sdk.network.base.Response(
                        null,
                        publicIp.error
                    )
                }

                return com.razorpay.upi.core.sdk.network.base.Response(
                    publicIp.ip,
                    null
                )
            }

            // Reached on a non-2xx status or a null body; parseError turns the raw response into
            // the error.
            Sentry.captureException(Throwable(response.errorBody()?.toString()), "GetPublicIPError")
            return com.razorpay.upi.core.sdk.network.base.Response(
                null,
                NetworkResponseHandler.parseError(response)
            )

        } catch (c : CancellationException) {

            // Caught first because CancellationException is itself an Exception; rethrowing keeps
            // coroutine cancellation from becoming an error result.
            throw c

        } catch (t : Exception) {

            Sentry.captureException(t)
            Sentry.captureException(Throwable(t.message.toString()), "GetPublicIPError")
            return com.razorpay.upi.core.sdk.network.base.Response(
                null,
                CustomError(t)
            )
        }
    }
}
