/*
 * Declares the Retrofit service behind the payment repository: a GET search driven by query
 * parameters, POST create and approve calls with JSON bodies, and a POST reject addressed by path.
 * Each method returns retrofit2.Response, so callers can read the HTTP status and error body
 * instead of getting an exception for non-2xx replies.
 */
package com.razorpay.upi.core.sdk.payment.repository

import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.payment.repository.internal.ApproveCollectRequestBody
import com.razorpay.upi.core.sdk.payment.repository.internal.CreatePaymentApiResponse
import com.razorpay.upi.core.sdk.payment.repository.internal.CreatePaymentRequestBody
import com.razorpay.upi.core.sdk.payment.repository.internal.PaymentActionApiResponse
import com.razorpay.upi.core.sdk.payment.repository.internal.SearchPaymentApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface PaymentApiInterface {
    /**
     * Count and skip carry the page size and offset; refresh is a plain boolean query flag.
     */
    @GET("/v1/payments")
    suspend fun searchPayment(
        @HeaderMap headerMap: Map<String, String>,
        @Query("customer_reference") customerReference: String,
        @Query("refresh") refresh: Boolean,
        @Query("upi_transaction_id") upiTransactionId: String,
        @Query("type") paymentType: PaymentType,
        @Query("status") paymentStatus: PaymentStatus,
        @Query("count") count: Int,
        @Query("skip") skip: Int,
    ): Response<SearchPaymentApiResponse>

    @POST("/v1/payments/pay")
    suspend fun createPayment(
        @HeaderMap headerMap: Map<String, String>,
        @Body requestBody: CreatePaymentRequestBody,
    ): Response<CreatePaymentApiResponse>

    /**
     * These static headers apply only to approveCollect, the one method here without a HeaderMap
     * parameter.
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
    )
    @POST("/v1/payments/approve")
    suspend fun approveCollect(
        @Body requestBody: ApproveCollectRequestBody,
    ): Response<PaymentActionApiResponse>

    /**
     * Retrofit substitutes the transaction id into {id}, URL-encoding it because the Path
     * annotation leaves encoded at its default of false.
     */
    @POST("/v1/payments/{id}/reject")
    suspend fun rejectCollect(
        @HeaderMap headerMap: Map<String, String>,
        @Path("id") upiTransactionId: String,
    ): Response<PaymentActionApiResponse>
}
