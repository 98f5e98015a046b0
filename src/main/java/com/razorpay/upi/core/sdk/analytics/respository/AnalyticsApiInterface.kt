/*
 * A Retrofit service that posts the request body to a full URL supplied by the caller and ignores
 * the response body.
 */
package com.razorpay.upi.core.sdk.analytics.respository

import com.razorpay.upi.core.sdk.analytics.respository.internal.AnalyticsRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

internal interface AnalyticsApiInterface {
    @POST
    suspend fun sendEvents(
        @Url url : String,
        @Body body : AnalyticsRequestBody,
    ): Response<Void>
}
