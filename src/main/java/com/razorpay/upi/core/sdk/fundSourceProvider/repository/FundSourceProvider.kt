/*
 * Fetches the fund source provider list in one network request and turns every outcome into a
 * Response that holds either data or a CustomError. The checks run in order: HTTP failure, missing
 * body, an error inside the body, then empty items. Any exception is sent to Sentry and wrapped.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.repository

import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal.FundSourceProviderResponse
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.core.sdk.sentry.base.Sentry

internal object FundSourceProvider {

    /**
     * Page size for the single request, which uses skip 0 and refresh false, so providers past the
     * first 1000 are not fetched here.
     */
    const val COUNT = 1000
    /**
     * Created on first use from the shared Retrofit instance.
     */
    private val fundSourceProviderApiInterface by lazy {
        RetrofitClient
            .getInstance()
            .create(FundSourceProviderApiInterface::class.java)
    }

    internal suspend fun getFundSourceProviders(): Response<FundSourceProviderResponse> {
        return try {
            val fundSourceProvidersResponse =
                fundSourceProviderApiInterface.getFundSourceProviders(Device.headers, 0, COUNT, false)
            if (fundSourceProvidersResponse.isSuccessful.not()) {
                return Response(error = NetworkResponseHandler.parseError(fundSourceProvidersResponse))
            }

            val apiResponse = fundSourceProvidersResponse.body()
                ?: return Response(error = NetworkResponseHandler.parseError(fundSourceProvidersResponse))

            if (apiResponse.error != null) {
                return Response(error = apiResponse.error)
            }

            // A null or empty items list is returned as an EMPTY_RESPONSE error rather than as an
            // empty success.
            if (apiResponse.items.isNullOrEmpty()) {
                return Response(error = CustomError("EMPTY_RESPONSE", "Empty response returned", true))
            }

            Response(
                data = FundSourceProviderResponse(
                    count = apiResponse.count ?: 0,
                    items = apiResponse.items ?: listOf()
                )
            )
        } catch (e: Exception) {
            Sentry.captureException(e)
            return Response(error = CustomError(e))
        }
    }
}
