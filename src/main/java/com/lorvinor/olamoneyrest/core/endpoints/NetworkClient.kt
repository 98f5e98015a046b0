/*
 * Provides one shared facade that app code calls for bill payments, recharges, two-factor OTP
 * flows, beneficiaries, credit and consent screens. Callers get it through getInstance. Most
 * public methods forward their arguments unchanged to a single method on one of the lazily built
 * endpoint objects and return that call's result. Among the forwarding methods, refreshToken is
 * the only one that is not a suspend function, so the rest must be called from a coroutine.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.google.gson.Gson
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.utils.OlaMoneyDownloadService
import java.util.HashMap

/**
 * The private constructor means instances come only from getInstance in the companion object.
 */
class NetworkClient private constructor() {

    val headerHelper by lazy { HeaderHelper() }
    /**
     * The OlaMoneyApi service is built by createService on first access. Kotlin's default lazy
     * initialization is synchronized, so concurrent first reads see the same object.
     */
    val sessionStore: OlaMoneyApi by lazy { OlaMoneyApi.createService() }
    val gson by lazy { Gson() }

    /**
     * Each endpoint object is constructed only when a method that uses it is first called, so
     * unused domains cost nothing.
     */
    private val authEndpoint by lazy { AuthEndpointKt() }
    private val bbpsEndpoint by lazy { BBPSEndpointK() }
    private val beneficiaryEndpoint by lazy { BeneficiaryEndpoint() }
    private val remitEndpoint by lazy { RemitEndpoint() }
    private val balanceEndpoint by lazy { BalanceEndpoint() }
    private val twoFaEndpoint by lazy { TwoFAEndpoint() }
    private val creditConsentEndpoint by lazy { CreditConsentEndpoint() }
    private val creditPaymentEndpoint by lazy { CreditPaymentEndpoint() }
    private val plEndpoint by lazy { PLEndpoint() }
    private val aboutOlaMoneyEndpoint by lazy { AboutOlaMoneyEndpoint() }

    companion object {

        /**
         * Stays null until the first getInstance call stores the created client.
         */
        private var instance: NetworkClient? = null

        fun getInstance(): NetworkClient =
            instance ?: synchronized(NetworkClient::class.java) {
                if (instance == null) instance = NetworkClient()
                instance!!
            }
    }

    /**
     * Goes to getRecentTransactions, not getOperators. Named arguments pass typeOfPlan as
     * serviceType and maxListSize as is.
     */
    suspend fun fetchOperators(
        typeOfPlan: String,
        maxListSize: Int
    ) = bbpsEndpoint.getRecentTransactions(
        serviceType = typeOfPlan,
        maxListSize = maxListSize
    )

    suspend fun fetchSmsConsent() = plEndpoint.getSmsConsent()

    /**
     * The three flags and source are passed positionally, in this order, to getJourneyID.
     */
    suspend fun sendWhatsappConsent(
        sendBody: Boolean,
        source: String,
        whatsappConcent: Boolean
    ) = plEndpoint.getJourneyID(sendBody, source, whatsappConcent)

    suspend fun fetchBillDetails(fetchBillRequest: FetchBillRequest) = bbpsEndpoint.getUtilityBillDetail(fetchBillRequest)

    suspend fun submitComplaint(complaintRequest: ComplaintRequest) = bbpsEndpoint.postComplaint(complaintRequest)

    fun refreshToken() = authEndpoint.refreshSession()

    suspend fun uploadAadhaar(
        aadhaarZipRequest: String,
        adhaarUploadUrl: String,
        mHttpParams: HashMap<String, String>
    ) = plEndpoint.postAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)

    suspend fun rechargeMobile(mobileRechargeRequestBody: MobileRechargeRequestBody) = bbpsEndpoint.requestNonBBPSPayment(mobileRechargeRequestBody)

    suspend fun getRechargeStatus(transctionId: String) = bbpsEndpoint.requestRechargeStatus(transctionId)

    /**
     * Takes the same five parameters, in the same order, as fetchBillCharge below. The nullable
     * bill id, coupon and authenticators reach the endpoint without checks.
     */
    suspend fun payUtilityBill(
        uniqueBillId: String?,
        amount: Double,
        couponCode: String?,
        authenticators: String?,
        isBBPS: Boolean
    ) = bbpsEndpoint.requestUtilityBillPayment(uniqueBillId, amount, couponCode, authenticators, isBBPS)

    suspend fun resendTwoFactorOtp(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest) = twoFaEndpoint.resendOTP(resendTwoFactorOtpRequest)

    suspend fun fetchDeviceSyncInfo(journey_ID: String) = plEndpoint.getSyncInfo(journey_ID)

    suspend fun validateAndDebit(validateAndRequest: ValidateAndDebitRequest) = twoFaEndpoint.validateAndDebit(validateAndRequest)

    suspend fun validateTwoFactorOtp(validateOTPRequest: TwoFAValidateOTPRequest) = twoFaEndpoint.validateOTP(validateOTPRequest)

    /**
     * All six values are passed positionally to addBeneficiary, so any change to either parameter
     * order must be made on both sides.
     */
    suspend fun validateBeneficiary(accountNumber: String, accountName: String, ifscCode: String?, bankName: String?, type: String, is_from_withdrawal_or_transfer: Boolean) = beneficiaryEndpoint.addBeneficiary(accountNumber,accountName,ifscCode,bankName,type,is_from_withdrawal_or_transfer)

    suspend fun cancelTransaction(cancelTransactionRequest: CancelTransactionRequest) = twoFaEndpoint.cancelTransactionOtp(cancelTransactionRequest)

    suspend fun downloadDocument(requestid : String) = authEndpoint.downloadDocument(requestid)

    /**
     * Returns nothing itself. It hands the download service a block that calls
     * fetchTransactionReceipt with x, so the receipt is fetched only when downloadFile runs that
     * block.
     */
    suspend fun downloadReceipt(context: Context, x: String, launcher: ActivityResultLauncher<String>, taskId: Int, fileName : String) {
        OlaMoneyDownloadService.downloadFile(context,launcher,taskId,fileName){ fetchTransactionReceipt(x) }
    }

    suspend fun fetchAboutOlaMoney() = aboutOlaMoneyEndpoint.fetchAbout()

    suspend fun generateOtp(generateOTPRequest: GenerateOTPRequest) = twoFaEndpoint.generateOTP(generateOTPRequest)

    /**
     * Uses the BBPS endpoint's generateOTP, not the two-factor endpoint used by generateOtp above.
     */
    suspend fun verifyNumber(number: String) = bbpsEndpoint.generateOTP(number)

    suspend fun fetchBillCharge(
        uniqueBillId: String?,
        amount: Double,
        couponCode: String?,
        authenticators: String?,
        isBBPS: Boolean
    ) = bbpsEndpoint.getBillCharges(uniqueBillId, amount, couponCode, authenticators, isBBPS)

    suspend fun fetchBillReceipt(uniqueBillId: String) = bbpsEndpoint.getBillReceipt(uniqueBillId)

    suspend fun fetchComplaintConfig() = bbpsEndpoint.getComplaintConfig()

    suspend fun fetchCreditProtectPayment(productCode: String) = creditPaymentEndpoint.getCreditPayment(productCode)

    suspend fun fetchTransactionReceipt(transactionId: String) = bbpsEndpoint.getInvoiceData(transactionId)

    /**
     * Named arguments map typeOfPlan to serviceType and category to categoryId, while state and
     * city keep their names.
     */
    suspend fun fetchOperatorsByLocation(
        typeOfPlan: String,
        category: String,
        state: String,
        city: String
    ) = bbpsEndpoint.getOperators(
        serviceType = typeOfPlan,
        categoryId = category,
        state = state,
        city = city
    )
    suspend fun fetchPitchPage() = plEndpoint.getPitchPage()
}
