/*
 * Declares the Retrofit endpoints for fund sources and VPAs: listing fund sources, reading a
 * balance, setting or changing the UPI PIN, resending an OTP, and linking or deleting a VPA. Every
 * call is a suspend function that takes a header map built by the caller. Each one returns
 * Retrofit's Response wrapper, so callers must check the status and body themselves, because a
 * non-2xx reply does not raise an exception. Request bodies come from the internal request
 * classes, replies are parsed into the internal response classes, and list results are wrapped in
 * CollectionApiResponse.
 */
package com.razorpay.upi.core.sdk.fundSource.repository

import com.razorpay.upi.core.sdk.fundSource.repository.internal.DeleteLinkVPAAPIResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.FundSourceActionRequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.FundSourceApiResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.GetBalanceApiResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.LinkVPARequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.ResendOTPApiResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.ResendOTPRequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.SetUpiPinRequestBody
import com.razorpay.upi.core.sdk.network.base.CollectionApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FundSourceApiInterface {
    /**
     * The leading slash makes Retrofit resolve the path against the host of the base URL and drop
     * any path the base URL carries, and every endpoint here does the same. All seven query values
     * have non-null types, so each one is always written into the URL.
     */
    @GET("/v1/fundsources")
    suspend fun getFundSources(
        @HeaderMap headerMap: Map<String, String>,
        @Query("refresh") refresh: Boolean,
        @Query("linked") linked: Boolean,
        @Query("upi_iin") iin: Long,
        @Query("skip") skip: Int,
        @Query("count") count: Int,
        @Query("device_ip") ip: String,
        @Query("device_geocode") geoCode: String
    ): Response<CollectionApiResponse<FundSourceApiResponse>>

    @POST("/v1/fundsources/{id}/balance")
    suspend fun getBalance(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String,
        @Body requestBody: FundSourceActionRequestBody
    ): Response<GetBalanceApiResponse>

    /**
     * Retrofit repeats expand once per list element, so ["a", "b"] becomes expand=a&expand=b and
     * an empty list adds no expand parameter. changeUpiPin and linkVPA handle the list the same
     * way.
     */
    @POST("/v1/fundsources/{id}/upi_pin")
    suspend fun setUpiPin(
        @Path("id") id: String,
        @Query("expand") expandParams: List<String>,
        @HeaderMap headerMap: Map<String, String>,
        @Body requestBody: SetUpiPinRequestBody
    ): Response<FundSourceApiResponse>

    /**
     * This uses the same path as setUpiPin but is sent as PATCH, with the general action body in
     * place of SetUpiPinRequestBody.
     */
    @PATCH("/v1/fundsources/{id}/upi_pin")
    suspend fun changeUpiPin(
        @Path("id") id: String,
        @Query("expand") expandParams: List<String>,
        @HeaderMap headerMap: Map<String, String>,
        @Body requestBody: FundSourceActionRequestBody
    ): Response<FundSourceApiResponse>

    @POST("/v1/fundsources/{id}/otp")
    suspend fun resendOTP(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") id: String,
        @Body requestBody: ResendOTPRequestBody
    ): Response<ResendOTPApiResponse>

    @POST("/v1/vpa/link")
    suspend fun linkVPA(
        @Query("expand") expandParams: List<String>,
        @HeaderMap headerMap: Map<String, String>,
        @Body requestBody: LinkVPARequestBody
    ): Response<DeleteLinkVPAAPIResponse>

    /**
     * The VPA travels as a query parameter rather than in a body, and the reply is parsed into the
     * same type that linkVPA returns.
     */
    @DELETE("/v1/vpa")
    suspend fun deleteVPA(
        @HeaderMap headerMap: Map<String, String>,
        @Query("vpa") vpa: String
    ): Response<DeleteLinkVPAAPIResponse>
}
