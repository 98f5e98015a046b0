/*
 * Fetches credit protect payment data. It returns error 782 at once when the session has no access
 * token. Otherwise it wraps x in a CreditPayementRequest and calls getCreditInsurance, with 782 as
 * the default error code.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils
import com.lorvinor.olamoneyrest.models.request.CreditPayementRequest
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

internal class CreditPaymentEndpoint : EndpointKt() {

    suspend fun getCreditPayment(x: String): NetworkStatus<CreditProtectPayment> {
        if (TextUtils.isEmpty(sessionInfo.accessToken)) {
            return NetworkStatus.Error(782,
                    ErrorResponse("Authentication token doesn't exist"))
        }
        return apiCallAndMapWithDefaultError(782) {
            apiService.getCreditInsurance(headers, CreditPayementRequest(x))
        }
    }

}
