/*
 * Declares the wallet and payments backend's HTTP endpoints as a Retrofit interface and provides a
 * factory that builds a configured client for them. Callers obtain an instance through
 * createService, then call its methods. Most methods are suspend functions returning a Response,
 * so they must run inside a coroutine. Every method takes a header map that the caller fills in;
 * nothing in the interface adds headers itself. Base URL, timeouts and logging are read from the
 * OMSessionInfo singleton once per createService call, so later changes to the session only reach
 * services created afterwards.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils
import android.util.Log
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.AadhaarZipRequest
import com.lorvinor.olamoneyrest.models.request.AddBeneficiaryRequest
import com.lorvinor.olamoneyrest.models.request.BillChargeRequest
import com.lorvinor.olamoneyrest.models.request.CancelSimBindingRequest
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.CreditPayementRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.PitchPageRequestBody
import com.lorvinor.olamoneyrest.models.request.RefreshBody
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorListResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.RefreshResponse
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Each method maps to one HTTP request. Paths without a leading slash resolve relative to the base
 * URL's path. For example, if the base URL path is /api/, then olamoney/v3/users/refresh becomes
 * /api/olamoney/v3/users/refresh.
 */
interface OlaMoneyApi {
    /**
     * This returns a Call instead of being a suspend function. The caller must run it with
     * execute() or enqueue(), so it can be used from blocking code outside a coroutine.
     */
    @POST("olamoney/v3/users/refresh")
    fun refreshSession(
        @HeaderMap headerMap: Map<String, String>,
        @Body refreshBody: RefreshBody
    ): Call<RefreshResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segment of the base URL. It therefore differs from the other endpoints whenever the base URL
     * has a path.
     */
    @GET("/orchestrationService/v2/combinedDashboard/aboutOlaMoney")
    suspend fun getAboutOlaMoney(
        @HeaderMap headerMap: Map<String, String>
    ): Response<AboutOlaMoneyResponse>

    @POST("olamoney/v3/validateAndDebit")
    suspend fun validateAndDebit(
        @HeaderMap headerMap: Map<String, String>,
        @Body validateOTPBody: ValidateAndDebitRequest
    ): Response<ValidateAndDebitResponse>

    /**
     * With encoded = true, Retrofit inserts query names and values unchanged. The caller must
     * percent-encode them first, or a value containing & or a space would corrupt the query
     * string.
     */
    @GET("olamoney/v2/servicePayments/getRechargeStatus")
    suspend fun getRechargeStatus(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap(encoded = true) queryMap: Map<String, String>
    ): Response<RechargeStatusResponse>

    /**
     * This endpoint is PUT, not POST, so retry logic that assumes POST semantics does not apply to
     * it.
     */
    @PUT("mobile/v1/bbps/complaint/registerComplaint")
    suspend fun registerComplaint(
        @HeaderMap headerMap: Map<String, String>,
        @Body complaintRequest: ComplaintRequest
    ): Response<ComplaintResponse>

    @POST("olamoney/v3/cancelTransaction")
    suspend fun cancelTransaction(
        @HeaderMap headerMap: Map<String, String>,
        @Body validateOTPBody: CancelTransactionRequest
    ): Response<CancelTransactionResponse>

    @POST
    suspend fun uploadAadhaar(@Url adhaarUploadUrl: String,
                              @HeaderMap authHeader: Map<String, String>,
                              @Body aadhaarZipRequest: AadhaarZipRequest
    ): Response<OkycAaadhaarResponse>

    @GET("mobile/v3/operatorConfig/bbps/billers")
    suspend fun fetchBillerList(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap(encoded = true) queryMap: Map<String, String>
    ): Response<OperatorListResponse>

    /**
     * The JSON response must be a top-level array; Gson deserializes it straight into a list of
     * Operator.
     */
    @GET("mobile/v1/servicePayments/utility/recentTransaction")
    suspend fun fetchRecentTransactions(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap(encoded = true) queryMap: Map<String, String>
    ): Response<List<Operator>>

    /**
     * This shares its path with getSmsConsentInfo. The stepId chosen by the caller decides which
     * response shape the server returns, and the two methods just parse it into different types.
     */
    @GET("orchestrationService/v1/afm/getPitchPageInfo")
    suspend fun getPitchPageInfo(
        @HeaderMap headerMap: Map<String, String>,
        @Query("stepId") stepId: String
    ): Response<PitchPageResponse>

    /**
     * This posts the same path as initiateJourney but with a body. The JSON object in the reply is
     * read into a map of string keys to string values.
     */
    @POST("orchestrationService/v1/afm/initiateJourney")
    suspend fun initiatePitchJourney(
        @HeaderMap  authHeader:  Map<String, String>,
        @Body pitchPageBody: PitchPageRequestBody
    ) : Response<HashMap<String, String>>

    /**
     * This is the bodyless variant of initiatePitchJourney on the same path.
     */
    @POST("orchestrationService/v1/afm/initiateJourney")
    suspend fun initiateJourney(
        @HeaderMap   authHeader:  Map<String, String>
    ) : Response<HashMap<String, String>>

    @GET("orchestrationService/v1/afm/getPitchPageInfo")
    suspend fun getSmsConsentInfo(
        @HeaderMap headerMap: Map<String, String>,
        @Query("stepId") stepId: String
    ): Response<SmsConsentResponse>

    @POST("mobile/v1/servicePayments/utility/fetchUtilityBill")
    suspend fun fetchUtilityBill(
        @HeaderMap headerMap: Map<String, String>,
        @Body fetchBillRequest: FetchBillRequest
    ): Response<UtilityBillDetailResponse>

    @GET("olamoney/v1/bbps/complaint/bbpsSupportConfig")
    suspend fun fetchComplaintConfig(
        @HeaderMap headerMap: Map<String, String>
    ): Response<ComplaintConfig>

    @POST("mobile/v1/servicePayments/utility/fetchCharges")
    suspend fun fetchBillCharges(
        @HeaderMap headerMap: Map<String, String>,
        @Body billChargeRequest: BillChargeRequest
    ): Response<BillChargeResponse>

    @GET("mobile/v1/servicePayments/utility/billPaymentDetails")
    suspend fun fetchBillReceipt(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap(encoded = true) queryMap: Map<String, String>,
    ): Response<BillReceiptResponse>

    @POST("olamoney/v5/servicePayments/utility/payUtilityBill")
    suspend fun payUtilityBill(
        @HeaderMap headerMap: Map<String, String>,
        @Body billChargeRequest: BillChargeRequest
    ): Response<UtilityBillPaymentResponse>

    /**
     * This QueryMap is not marked encoded, so Retrofit percent-encodes the values itself. Callers
     * must pass raw values here, unlike the encoded query maps elsewhere.
     */
    @POST("mobile/v1/servicePayments/utility/generateOTP")
    suspend fun generateUtilityOtp(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap queryMap: Map<String, String>,
    ): Response<BareBoneResponse>

    /**
     * The body is returned unparsed as ResponseBody and bypasses Gson. The caller must read and
     * close it.
     */
    @GET("olamoney/v3/servicePayments/bbpsInvoice")
    suspend fun fetchBbpsInvoice(
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap(encoded = true) queryMap: Map<String, String>,
    ): Response<ResponseBody>

    /**
     * The reply is also returned raw, so the caller must close the ResponseBody even if it only
     * checks the status code.
     */
    @POST("olamoney/v1/sim-binding/cancellation")
    suspend fun cancelSimBinding(
        @HeaderMap headerMap: Map<String, String>,
        @Body requestId: CancelSimBindingRequest
    ): Response<ResponseBody>

    @POST("olamoney/v4/servicePayments/rechargeMobile")
    suspend fun rechargeMobile(
        @HeaderMap headerMap: Map<String, String>,
        @Body mobileRechargeRequestBody: MobileRechargeRequestBody
    ): Response<MobileRechargeResponse>

    @POST("insurance-service/api/v1.0.0/miProduct/blocker/getInsurance")
    suspend fun getCreditInsurance(
        @HeaderMap headerMap: Map<String, String>,
        @Body creditPaymentRequest: CreditPayementRequest
    ): Response<CreditProtectPayment>

    @POST("olamoney/v1/beneficiary/add")
    suspend fun addBeneficiary(
        @HeaderMap headerMap: Map<String, String>,
        @Body addBeneficiaryRequest: AddBeneficiaryRequest
    ): Response<ValidateBeneficiaryOtp>

    /**
     * The trailing slash is part of the path and is sent as written.
     */
    @POST("ofs/otp/v1/otp/validate/")
    suspend fun validateOtp(
        @HeaderMap headerMap: Map<String, String>,
        @Body validateOTPBody: TwoFAValidateOTPRequest
    ): Response<TwoFAOTPResponse>

    @POST("ofs/otp/v1/otp/generate/")
    suspend fun generateOtp(
        @HeaderMap headerMap: Map<String, String>,
        @Body generateOTPBody: GenerateOTPRequest
    ): Response<TwoFAOTPResponse>

    @POST("olamoney/v3/resendOTP")
    suspend fun resendOtp(
        @HeaderMap headerMap: Map<String, String>,
        @Body validateTwoFactorOTPBody: ResendTwoFactorOtpRequest
    ): Response<ResendResponse>

    @GET("orchestrationService/v1/userDeviceInfo/syncInfo")
    suspend fun getDeviceSyncInfo(
        @HeaderMap headerMap: Map<String, String>
    ): Response<DeviceSyncInfoResponse>

    /**
     * The companion is named ServiceFactory, but createService can still be called as
     * OlaMoneyApi.createService().
     */
    companion object ServiceFactory {
        // Each call builds a new OkHttpClient and Retrofit instance, so callers that want a shared
        // connection pool must keep and reuse the returned service.
        fun createService(): OlaMoneyApi {
            val sessionInfo = OMSessionInfo.getInstance()
            // Debuggable sessions get a 60-second read and connect timeout; all others get 30
            // seconds.
            val timeOut = if (sessionInfo.isDebuggable) 60L else 30L
            // TextUtils.isEmpty is true for both null and "", so either one selects the default
            // host. Retrofit rejects a base URL whose path does not end in a slash, so a
            // configured URL with a path must end with /.
            val baseUrl =
                if (TextUtils.isEmpty(sessionInfo.baseUrl)) "https://api.payments.example" else sessionInfo.baseUrl
            val logging = HttpLoggingInterceptor()
            // Full request/response bodies and headers are only logged in debuggable builds
            logging.level = if (sessionInfo.isDebuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // OkHttp calls the authenticator when a response is 401, letting it supply a retried
            // request. The certificate pinner fails any connection whose certificate chain does
            // not match its pins.
            val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .authenticator(OMAuthenticator())
                .addInterceptor(logging)
                .certificatePinner(OMCertificateUtil.getCertificatePinner())
                .build()
            // The resolved base URL is logged on every service creation, whatever the build type.
            Log.e("baseUrl", baseUrl)
            // The Gson converter serializes @Body objects and parses responses; methods that
            // return ResponseBody skip it.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
            // create returns a proxy that turns each interface call into a request on the client
            // built above.
            return retrofit.create(OlaMoneyApi::class.java)
        }
    }

}
