/*
 * Runs the two-factor OTP calls against apiService and returns each result as a NetworkStatus.
 * Every call sits inside one of two wrappers, apiCallAndMapWithDefaultError or
 * apiCallAndMap2faDefault, and each wrapper is given a numeric code. Generating and validating an
 * OTP also send the URL-encoded encrypted user id from the OMSessionInfo singleton as the
 * X-Auth-Key header. Resend, cancel and validate-and-debit send the inherited headers as they are.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal class TwoFAEndpoint : EndpointKt() {

    /**
     * Builds X-Auth-Key from the session's encrypted user id, then calls apiService.generateOtp
     * inside apiCallAndMapWithDefaultError with code 783.
     */
    suspend fun generateOTP(request: GenerateOTPRequest): NetworkStatus<TwoFAOTPResponse> {
        return apiCallAndMapWithDefaultError(783) {
            var encodedEncryptedId: String = ""
            val sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
            val headers = headers
            try {
                // With no user id the header is still written, as an empty string. Otherwise the
                // id is UTF-8 form-encoded, so "a b/c" becomes "a+b%2Fc".
                if (sessionInfo.encryptedUserId != null) {
                    encodedEncryptedId = URLEncoder.encode(sessionInfo.encryptedUserId, "UTF-8")
                }
            } catch (e: UnsupportedEncodingException) {
                // the auth key header stays empty
            }
            headers["X-Auth-Key"] = encodedEncryptedId
            apiService.generateOtp(headers, request)
        }
    }

    /**
     * Takes the same header steps as generateOTP but calls validateOtp with code 784.
     */
    suspend fun validateOTP(request: TwoFAValidateOTPRequest): NetworkStatus<TwoFAOTPResponse> {
        return apiCallAndMapWithDefaultError(784) {
            var encodedEncryptedId: String = ""
            val sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
            val headers = headers
            try {
                if (sessionInfo.encryptedUserId != null) {
                    encodedEncryptedId = URLEncoder.encode(sessionInfo.encryptedUserId, "UTF-8")
                }
            } catch (e: UnsupportedEncodingException) {
                // the auth key header stays empty
            }
            headers["X-Auth-Key"] = encodedEncryptedId
            apiService.validateOtp(headers, request)
        }
    }

    /**
     * Unlike the two calls above, adds no X-Auth-Key here and uses apiCallAndMap2faDefault with
     * code 786.
     */
    suspend fun resendOTP(request: ResendTwoFactorOtpRequest): NetworkStatus<ResendResponse> {
        return apiCallAndMap2faDefault(786) {
            OMSessionInfo.getInstance()
            apiService.resendOtp(headers, request)
        }
    }

    /**
     * Uses the same wrapper and code 786 as resendOTP.
     */
    suspend fun cancelTransactionOtp(request: CancelTransactionRequest): NetworkStatus<CancelTransactionResponse> {
        return apiCallAndMap2faDefault(786) {
            OMSessionInfo.getInstance()
            apiService.cancelTransaction(headers, request)
        }
    }

    /**
     * Uses the same wrapper and code 786 as resendOTP.
     */
    suspend fun validateAndDebit(request: ValidateAndDebitRequest): NetworkStatus<ValidateAndDebitResponse> {
        return apiCallAndMap2faDefault(786) {
            OMSessionInfo.getInstance()
            apiService.validateAndDebit(headers, request)
        }
    }
}
