/*
 * Declares the Retrofit call that posts the offline-KYC form with a session cookie and returns the
 * raw response body unparsed.
 */
package com.brasanix.ola_finance

import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming

interface OfflineKycApi {

    @Streaming
    @FormUrlEncoded
    @POST("offline-kyc")

    suspend fun downloadFile(
        @Header("Cookie") cookie: String,
        @Header("Origin") origin: String = KycRemoteConfig.getAdhaarBaseUrl(),
        @Header("Connection") connection: String = "keep-alive",
        @Header("Sec-Fetch-Dest") dest: String = "document",
        @Header("Referer") referer: String = KycRemoteConfig.getAdhaarOkycUrl(),
        @Field("task") task: String,
        @Field("boxchecked") boxchecked: Int,
        @Field("zipcode") zipcode: String,
        @Field("totp") totp: Int
    ): ResponseBody
}
