/*
 * Declares the Retrofit endpoints used by the VPA repository. Both are suspend POSTs that return
 * the raw Retrofit Response, so callers check the status and the body themselves.
 */
package com.razorpay.upi.core.sdk.vpa.repository

import com.razorpay.upi.core.sdk.vpa.repository.internal.CheckVPAAvailabilityRequestBody
import com.razorpay.upi.core.sdk.vpa.repository.internal.GetVPAAvailabilityAPIResponse
import com.razorpay.upi.core.sdk.vpa.repository.internal.ValidateVPAApiResponse
import com.razorpay.upi.core.sdk.vpa.repository.internal.ValidateVPARequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

internal interface VPAAPIInterface {

    /**
     * Headers are supplied on each call, and the repository passes Device.getHeaders().
     */
    @POST("/v1/vpa/available")
    suspend fun checkVPAAvailability(
        @HeaderMap headerMap: Map<String, String>,
        @Body checkVPAAvailabilityRequestBody: CheckVPAAvailabilityRequestBody
    ): Response<GetVPAAvailabilityAPIResponse?>

    /**
     * Takes only a body, so no headers are added on each call.
     */
    @POST("/api/merchants/vpas/validity360")
    suspend fun validateVPA(
        @Body validateVPARequestBody: ValidateVPARequestBody
    ): Response<ValidateVPAApiResponse?>
}
