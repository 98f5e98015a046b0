/*
 * Declares the Retrofit endpoints for offline KYC download, loan progress, document upload and
 * step reporting, plus factories that build clients for them. Every factory creates a new
 * OkHttpClient and Retrofit instance on each call and reads the base URL from BaseUrlProvider at
 * that moment. Methods that return Response give back non-2xx replies for the caller to inspect.
 * downloadFile returns a bare ResponseBody, so it throws on an error status.
 */
package galmenia.network

import com.brasanix.ola_finance.KycRemoteConfig
import com.brasanix.ola_finance.views.aadhar.BaseUrlProvider
import obtanor.NullOnEmptyConverterFactory
import obtanor.models.ProgressData
import obtanor.models.StepApiResponse
import obtanor.models.UploadResponse
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming

interface ApiService {

    @FormUrlEncoded
    @POST("offline-kyc")
    @Streaming
    suspend fun downloadFile(
        @Header("Cookie") cookie: String,
        @Header("Origin") origin: String = KycRemoteConfig.getAdhaarBaseUrl(),
        @Header("Connection") connection: String = "keep-alive",
        @Header("Sec-Fetch-Dest") dest: String = "document",
        @Header("Referer") referer: String = KycRemoteConfig.getAdhaarOkycUrl(),
        @Field("task") task: String,
        @Field("boxchecked") boxchecked: Int,
        @Field("zipcode") zipcode: Int,
        @Field("totp") totp: Int
    ): ResponseBody


    /**
     * A leading slash resolves against the host of the base URL and drops any path the base URL
     * has.
     */
    @POST("/v1/ofs/loan_progress_info")
    suspend fun fetchLoanProgress(
        @Body data: ProgressData,
        @Header("Authorization") authToken: String
    ): Response<StepApiResponse>

    /**
     * Retrofit skips a null form part, so the request can then go out with the headers only.
     */
    @Multipart
    @POST("/v1/ofs/upload_document")
    suspend fun uploadDocument(
        @Header("X-Auth-Key") authKey: String,
        @Header("Authorization") authToken: String,
        @Header("x-journey-id") journeyID: String,
        @Header("x-provider") provider: String,
        @Header("document") document: String,
        @Header("x-share-code") sharecode: String,
        @Part form: MultipartBody.Part?
    ): Response<UploadResponse>

    /**
     * Reports the steps done so far in a journey; the caller ignores the answer.
     */
    @FormUrlEncoded
    @POST("/v1/ofs/step_progress")
    suspend fun downloadOfflineKyc(
        @Header("x-provider") provider: String,
        @Header("x-journey-id") loanApplicationId: String,
        @Field("stepCount") stepCount: Int,
        @Field("totalSteps") totalSteps: Int,
        @Field("sessionDuration") sessionDuration: Int
    ): Response<ResponseBody>

    /**
     * Companion object provides factory functions to create instances of ApiService.
     */

    companion object {

        fun createGsonService(): ApiService {
            val okHttpClient = OkHttpClient.Builder().build()

            // Retrofit rejects a base URL whose path does not end in a slash, and it throws at
            // this build call.
            val retrofit = Retrofit.Builder()
                .baseUrl(BaseUrlProvider.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(
                    GsonConverterFactory.create())
                .build()

            return retrofit.create(ApiService::class.java)
        }

        // Converter factories are consulted in order, so NullOnEmptyConverterFactory gets the
        // first chance at each body and Gson handles whatever it declines.
        fun createNullOnEmptyService(): ApiService {
            val okHttpClient = OkHttpClient.Builder()
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BaseUrlProvider.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(
                    GsonConverterFactory.create())
                .build()

            return retrofit.create(ApiService::class.java)
        }

        // Builds the same configuration as createGsonService.
        fun createDefaultService(): ApiService {
            val okHttpClient = OkHttpClient.Builder().build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BaseUrlProvider.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(
                    GsonConverterFactory.create())
                .build()

            return retrofit.create(ApiService::class.java)
        }
    }
}
