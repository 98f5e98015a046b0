/*
 * Adds a beneficiary for the user through the API service, once the session holds an access token.
 * The caller's fields go into a map whose keys depend on the transfer type, and that map is sent
 * inside an AddBeneficiaryRequest. Code 738 serves both the missing-token error and the default
 * error given to the API wrapper.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils
import com.lorvinor.olamoneyrest.models.request.AddBeneficiaryRequest
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp

internal class BeneficiaryEndpoint : EndpointKt() {

    suspend fun addBeneficiary(accountNumber: String, accountName: String, ifscCode: String?, bankName: String?,
                               type: String, is_from_withdrawal_or_transfer: Boolean
    ):
            NetworkStatus<ValidateBeneficiaryOtp> {
        // With no token, the method returns before any network call.
        if (TextUtils.isEmpty(sessionInfo.accessToken)) {
            return NetworkStatus.Error(738,
                    ErrorResponse("Authentication token doesn't exist"))
        }

        // Only "p2p" and "p2bank" fill the map. Any other type sends an empty map, yet the request
        // still goes out.
        val map = when (type) {
            "p2p" ->
                mapOf("beneficiary_user_name" to accountName, "beneficiary_phone" to accountNumber,
                        "is_from_withdrawal_or_transfer" to is_from_withdrawal_or_transfer.toString())
            "p2bank" ->
                mapOf("beneficiary_account_name" to accountName, "beneficiary_account_number" to accountNumber,
                        "beneficiary_ifsc_code" to ifscCode, "beneficiary_bank" to bankName, "is_from_withdrawal_or_transfer" to is_from_withdrawal_or_transfer.toString())
            else -> emptyMap()
        }
        val request = AddBeneficiaryRequest(accountNumber, map, type, "user",is_from_withdrawal_or_transfer)
        return apiCallAndMapWithDefaultError(738) {
            apiService.addBeneficiary(headers, request)
        }
    }
}
