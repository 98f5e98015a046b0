/*
 * A process-wide singleton that passes wallet requests (two-factor OTP, debit, Aadhaar upload,
 * consent, device sync, receipts, beneficiary checks) to NetworkClient and hands back the
 * NetworkStatus each call returns. Two methods do more than forward: getCreditPayment caches a
 * successful result in OMSessionInfo, and addBeneficiary turns some successes into errors. Callers
 * reach it only through getInstance. Every request method is a suspend function, so it must run
 * inside a coroutine.
 */
package com.lorvinor.olamoneyrest.core

import android.content.Context
import com.lorvinor.olamoneyrest.core.endpoints.NetworkClient
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import okhttp3.ResponseBody

/**
 * The private constructor leaves getInstance in the companion as the only way to create the
 * repository.
 */
class Repository private constructor() {
    /**
     * Both collaborators are fetched once, when the single instance is built, and then shared by
     * all request methods.
     */
    private val api: NetworkClient = NetworkClient.getInstance()
    private val sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()

    suspend fun generateTwoFAOTP(generateOTPRequest: GenerateOTPRequest): NetworkStatus<TwoFAOTPResponse>{
       return api.generateOtp(generateOTPRequest)
    }
    suspend fun validateTwoFAOtp(validateOTPRequest: TwoFAValidateOTPRequest): NetworkStatus<TwoFAOTPResponse>{
       return api.validateTwoFactorOtp(validateOTPRequest)
    }
    suspend fun validateAndDebit(validateAndDebitRequest: ValidateAndDebitRequest): NetworkStatus<ValidateAndDebitResponse>{
       return api.validateAndDebit(validateAndDebitRequest)
    }
    suspend fun resendTwoFactorOtp(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest): NetworkStatus<ResendResponse>{
       return api.resendTwoFactorOtp(resendTwoFactorOtpRequest)
    }
    suspend fun uploadAadhaarZip(aadhaarZipRequest: String, adhaarUploadUrl: String, mHttpParams: HashMap<String, String>): NetworkStatus<OkycAaadhaarResponse>{
       return api.uploadAadhaar(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)
    }
    suspend fun sendConsent(sendBody: Boolean, source: String, whatsappConcent: Boolean): NetworkStatus<HashMap<String, String>> {
        return api.sendWhatsappConsent(sendBody, source, whatsappConcent)
    }
    suspend fun fetchDeviceSyncInfo(context: Context, journey_ID: String): NetworkStatus<DeviceSyncInfoResponse>{
       return api.fetchDeviceSyncInfo(journey_ID)
    }
    suspend fun fetchSmsConsent(): NetworkStatus<SmsConsentResponse>{
       return api.fetchSmsConsent()
    }
    suspend fun fetchPitchPage(): NetworkStatus<PitchPageResponse>{
       return api.fetchPitchPage()
    }

    /**
     * Only a NetworkStatus.Success updates the cached credit payment detail. Any other status
     * leaves whatever detail was cached before, and the caller gets the same status object either
     * way.
     */
    suspend fun getCreditPayment(productCode: String): NetworkStatus<CreditProtectPayment> {
        val status = api.fetchCreditProtectPayment(productCode)

        if (status is NetworkStatus.Success){
            sessionInfo.setCreditpaymentDetail(status.body)
        }

        return status
    }



    suspend fun fetchAboutOlaMoney(): NetworkStatus<AboutOlaMoneyResponse> {
        return api.fetchAboutOlaMoney()
    }

    suspend fun cancelTransaction(cancelTransactionRequest: CancelTransactionRequest): NetworkStatus<CancelTransactionResponse>{
      return  api.cancelTransaction(cancelTransactionRequest)
    }

    suspend fun fetchReceipt(requestID: String): NetworkStatus<ResponseBody>{
      return  api.downloadDocument(requestID)
    }

    /**
     * Validates a bank beneficiary through the network client and also checks the reference that
     * comes back.
     */
    suspend fun addBeneficiary(accountNumber: String, accountName: String, ifscCode: String?, bankName: String?, type: String, context: Context?, is_from_withdrawal_or_transfer: kotlin.Boolean):NetworkStatus<ValidateBeneficiaryOtp>{
        var status = api.validateBeneficiary(accountNumber, accountName, ifscCode, bankName, type, is_from_withdrawal_or_transfer)

        // A success counts only if the server gave a positive beneficiaryRef. For example, a ref
        // of 0 or -1 is turned into Error(738) with a data-error message. A ref of 42 is passed
        // through unchanged.
        if (status is NetworkStatus.Success){
            // The !! throws a NullPointerException if a Success carries a null body, instead of
            // returning an error status.
            if (status.body!!.beneficiaryRef <= 0){
                status = NetworkStatus.Error(738, ErrorResponse("[Data Error] Something went wrong"))
            }
        }

        return status
    }

    companion object{
        private var instance: Repository? = null

        /**
         * Double-checked creation: the outer null check skips locking once the instance exists,
         * and the inner check stops two threads that both passed the outer check from each
         * building one. The lock is taken on the NetworkClient class object.
         */
        fun getInstance(): Repository {
            if (instance == null) {
                synchronized(NetworkClient::class.java) {
                    if (instance == null) {
                        instance = Repository()
                    }
                }
            }

            return instance!!
        }
    }

}
