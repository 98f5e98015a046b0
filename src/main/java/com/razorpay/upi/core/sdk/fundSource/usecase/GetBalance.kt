/*
 * Fetches the balance of one fund source. It opens an analytics chain event, checks runtime
 * conditions on the activity, and then, on an IO coroutine, gets auth keys, uses them to collect
 * NPCI credentials for a balance enquiry, and sends those credentials to the repository's
 * getBalance. The steps must run in this order because each one's output feeds the next. Every
 * result, success or error, reaches the caller's Callback through a ThreadHandler, together with
 * the chain event.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.commonLibrary.usecase.GetNPCICredentials
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.fundSourceProvider.model.MobileRegistrationFormat
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.usecase.GetAuthKeys
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.upi.model.Upi
import kotlinx.coroutines.launch

internal class GetBalance {

    operator fun invoke(
        upi: Upi,
        fundSourceId: String,
        maskedAccountNumber: String,
        fundSourceProviderName: String,
        mobileRegistrationFormat: MobileRegistrationFormat,
        vpa: String,
        smsPermissionState: Int,
        phoneStatePermissionState: Int,
        readPhoneNumbersPermissionState: Int,
        viewDelegate: Activity,
        callback: Callback<FundSource>,
    ) {

        // The chain event is created before validation, so even an early runtime-check failure is
        // recorded against it.
        val chainEvent = Analytics.trackChainEvent(
            "getBalance",
            com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getBalanceStartHashMap(
                fundSourceId,
                vpa,
                fundSourceProviderName,
            ),
        )

        RuntimeChecks.validate(
            viewDelegate,
        ).apply {
            // validate returns a pair of a pass flag and an error. On failure, the error is logged
            // on the chain event and given straight to the callback, and the method returns before
            // any coroutine starts.
            if (!this.first) {
                ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                    chainEvent,
                    this.second,
                )
                callback.onFailure(this.second!!)
                return
            }
        }

        // The lambda handed to ThreadHandler runs this whole use case again with the same
        // arguments, so a rerun depends only on these parameters.
        val apiHandler = ThreadHandler(
            callback,
        ) {
            this.invoke(
                upi,
                fundSourceId,
                maskedAccountNumber,
                fundSourceProviderName,
                mobileRegistrationFormat,
                vpa,
                smsPermissionState,
                phoneStatePermissionState,
                readPhoneNumbersPermissionState,
                viewDelegate,
                callback,
            )
        }

        CustomCoroutine.io(apiHandler).launch {

            val getAuthKeyResponse = GetAuthKeys().invoke(viewDelegate)
            // A failure here ends the chain, because the credential request below needs this
            // response's keyCode and xmlPayload.
            if (getAuthKeyResponse.error != null) {
                apiHandler.respond(
                    Response(
                        error = getAuthKeyResponse.error,
                    ),
                    chainEvent,
                )
                return@launch
            }

            // The upi's transactionId and the "reqBalEnq" request type go into the credential
            // request, with vpa in two argument positions. Only the error half of the pair is
            // checked, and the body is then used as present.
            val (npciCredentialsBody, npciCredentialsError) = GetNPCICredentials().invoke(
                viewDelegate,
                fundSourceProviderName,
                mobileRegistrationFormat,
                upi.transactionId,
                "reqBalEnq",
                maskedAccountNumber,
                vpa,
                vpa,
                0,
                getAuthKeyResponse.data?.keyCode!!,
                getAuthKeyResponse.data.xmlPayload,
                smsPermissionState,
                phoneStatePermissionState,
                readPhoneNumbersPermissionState,
            )
            // A credential error is reported on the chain event and to the callback, and returning
            // here skips the repository call.
            if (npciCredentialsError != null) {
                apiHandler.respond(
                    Response(
                        error = npciCredentialsError,
                    ),
                    chainEvent,
                )
                return@launch
            }

            // The repository gives back the response together with an amount. The amount is used
            // only for the success analytics below.
            val (getBalanceResponse, amount) = com.razorpay.upi.core.sdk.fundSource.repository.FundSource.getBalance(
                upi,
                fundSourceId,
                vpa,
                npciCredentialsBody!!,
            )

            // The trailing lambda supplies extra analytics fields. It builds them from the
            // response data and the amount only on success, and uses an empty map otherwise.
            apiHandler.respond(
                getBalanceResponse,
                chainEvent,
            ) { _, isSuccess, _ ->
                if (isSuccess) {
                    com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getBalanceSuccessHashMap(
                        getBalanceResponse.data,
                        amount,
                    )
                } else HashMap()
            }
        }
    }
}
