/*
 * Wraps the two VPA network calls in suspend functions that turn any Exception into a Response
 * holding either data or an error. Each call goes through the lazily built Retrofit interface and
 * ends in one of four outcomes: data, an error from the reply body, an error parsed from the raw
 * HTTP response, or a caught exception reported to Sentry.
 */
package com.razorpay.upi.core.sdk.vpa.repository

import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.vpa.model.CheckVPAAvailabilityResponse
import com.razorpay.upi.core.sdk.vpa.model.ValidateVPAResponse
import com.razorpay.upi.core.sdk.vpa.repository.internal.CheckVPAAvailabilityRequestBody
import com.razorpay.upi.core.sdk.vpa.repository.internal.GetVPAAvailabilityAPIResponse
import com.razorpay.upi.core.sdk.vpa.repository.internal.ValidateVPAApiResponse

internal object VPA {

    /**
     * Built on first use, so RetrofitClient.instance is only read when a VPA call is first made.
     */
    private val vpaApiInterface by lazy {
        RetrofitClient.instance.create(VPAAPIInterface::class.java)
    }

    /**
     * Sends the device headers with the VPA and copies the body's availability flag and
     * suggestions into the public model.
     */
    internal suspend fun getVPAAvailability(vpa: String): Response<CheckVPAAvailabilityResponse> {
        return try {
            val response: retrofit2.Response<GetVPAAvailabilityAPIResponse?> =
                vpaApiInterface.checkVPAAvailability(
                    Device.getHeaders(),
                    CheckVPAAvailabilityRequestBody(vpa)
                )
            if (response.isSuccessful) {
                val vpaAvailabilityAPIResponse: GetVPAAvailabilityAPIResponse? = response.body()
                if (vpaAvailabilityAPIResponse != null) {
                    // A 2xx reply can still carry an error in its body, and that error takes
                    // precedence over the availability data.
                    if (vpaAvailabilityAPIResponse.error != null) {
                        return Response(null, vpaAvailabilityAPIResponse.error)
                    }
                    return Response(
                        CheckVPAAvailabilityResponse(
                            vpaAvailabilityAPIResponse.available,
                            vpaAvailabilityAPIResponse.vpaSuggestions,
                        ),
                        null
                    )
                }
            }
            // Reached on a non-2xx status or an empty 2xx body; the error is then parsed from the
            // raw response.
            Response(null, NetworkResponseHandler.parseError(response))
        } catch (ex: Exception) {
            // Failures are reported before being wrapped, so callers get a CustomError instead of
            // an exception.
            Sentry.captureException(ex)
            Response(null, com.razorpay.upi.core.sdk.network.base.CustomError(ex))
        }
    }

    /**
     * Unlike the availability check, this call passes no header map, and its body is built by the
     * helper object of the same name.
     */
    suspend fun validateVPA(vpa: String): Response<ValidateVPAResponse> {
        return try {
            val response: retrofit2.Response<ValidateVPAApiResponse?> =
                vpaApiInterface.validateVPA(
                    com.razorpay.upi.core.sdk.vpa.helper.VPA.getValidateVPARequestBody(vpa)
                )
            if (response.isSuccessful) {
                val validateVPAApiResponse: ValidateVPAApiResponse? = response.body()
                if (validateVPAApiResponse != null) {
                    if (validateVPAApiResponse.error != null) {
                        return Response(null, validateVPAApiResponse.error)
                    }
                    return Response(validateVPAApiResponse.validateVPAResponse, null)
                }
            }
            Response(null, NetworkResponseHandler.parseError(response))
        } catch (ex: Exception) {
            Sentry.captureException(ex)
            Response(null, com.razorpay.upi.core.sdk.network.base.CustomError(ex))
        }
    }

}
