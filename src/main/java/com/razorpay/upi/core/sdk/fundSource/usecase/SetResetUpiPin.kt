/*
 * Sets or resets a UPI PIN for a fund source in one asynchronous flow that reports to a callback
 * and to an analytics chain event. Checks on the activity and the card run on the calling thread,
 * and a failure there ends the call before any background work starts. On an IO coroutine the flow
 * then resends an OTP, fetches auth keys, collects NPCI credentials and submits them through
 * FundSource.setUpiPin. Each step's error stops the flow, so later steps run only after earlier
 * ones succeed.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity

import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.commonLibrary.base.CLBridge
import com.razorpay.upi.core.sdk.commonLibrary.base.Transaction
import com.razorpay.upi.core.sdk.commonLibrary.usecase.GetNPCICredentials
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.SetResetUpiPinAction
import com.razorpay.upi.core.sdk.fundSource.repository.FundSource
import com.razorpay.upi.core.sdk.fundSourceProvider.model.MobileRegistrationFormat
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.usecase.GetAuthKeys
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.runtimeChecks.base.Validations
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.obfuscated.ResendOtpUseCase

import kotlinx.coroutines.launch

internal class SetResetUpiPin {
    operator fun invoke(
        action: SetResetUpiPinAction,
        upi: Upi,
        fundSourceProviderName: String,
        mobileRegistrationFormat: MobileRegistrationFormat,
        fundSourceId: String,
        maskedAccountNumber: String,
        vpa: String, card: Card,
        sequence: Int,
        attempts: Int,
        limit: Int,
        useCase: String,
        viewDelegate: Activity,
        callback: Callback<Empty>
    ) {

        // The start payload depends on useCase. Exactly "setMpin" gets the set-PIN map with vpa,
        // fund source id and card, and any other value gets the reset map. Every later failure or
        // success is recorded on this same event.
        val event: ChainEvent = Analytics.trackChainEvent(
            useCase,
            if (useCase == "setMpin") {
                com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getSetPinStartHashMap(
                    "",
                    null,
                    fundSourceProviderName,
                    false,
                    vpa,
                    fundSourceId,
                    card
                )
            } else com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getResetPinStartHashMap(
                "",
                null,
                fundSourceProviderName,
                true
            )
        )
        // The !! assumes validate returns a non-null error whenever result is false; on that path
        // the callback gets one failure and no coroutine is launched.
        val (result, error) = RuntimeChecks.validate(viewDelegate)
        if (!result) {
            ChainEvent.onFailureWithDefaults(event, error, null, 6)
            callback.onFailure(error!!)
            return
        }
        if (!Validations.validateCardDetails(card)) {
            val invalidCardError = CustomError("INVALID_CARD", "Card details are invalid")
            ChainEvent.onFailureWithDefaults(event, invalidCardError, null, 6)
            callback.onFailure(invalidCardError)
            return
        }
        // The handler holds the callback plus a lambda that reruns this whole invoke with
        // identical arguments; the respond calls below report results and the event through it.
        val handler = ThreadHandler(callback) {
            invoke(
                action,
                upi,
                fundSourceProviderName,
                mobileRegistrationFormat,
                fundSourceId,
                maskedAccountNumber,
                vpa,
                card,
                sequence,
                attempts,
                limit,
                useCase,
                viewDelegate,
                callback
            )
        }
        // The steps below run inside this coroutine, so invoke returns before the callback is
        // answered.
        CustomCoroutine.io(handler).launch {
            //Resend Otp
            var resendOtpResponse : Response<Empty>
            // The OTP is requested with a Upi built from the current Transaction.id, not from the
            // upi argument.
            resendOtpResponse = ResendOtpUseCase().resendOtp(
                Upi(Transaction.id),
                fundSourceId,
                vpa,
                card,
                viewDelegate
            )
            // An OTP error goes straight to the callback and the event, not through
            // handler.respond as later errors do.
            resendOtpResponse.error?.let {
                ChainEvent.onFailureWithDefaults(event, it, null, 6)
                callback.onFailure(it)
                return@launch
            }

            //Getting AuthKeys
            val getAuthKeysResult = GetAuthKeys().invoke(viewDelegate)
            // Auth-key errors, by contrast, are reported through handler.respond.
            getAuthKeysResult.error?.let {
                handler.respond(Response(error = it), event)
                return@launch
            }
            // keyCode and xmlPayload from this response feed the credential request below, whose
            // operation is always passed as "setMpin" whatever the useCase.
            val getAuthKeysResponse = getAuthKeysResult.data

//        Get Credentials
            val credentials = GetNPCICredentials().invoke(
                viewDelegate,
                fundSourceProviderName,
                mobileRegistrationFormat,
                upi.transactionId,
                "setMpin",
                maskedAccountNumber,
                vpa,
                vpa,
                0,
                getAuthKeysResponse?.keyCode!!,
                getAuthKeysResponse.xmlPayload,
                sequence,
                attempts,
                limit,
            )
            // The credential step returns a pair, and the when below branches only on its error
            // half.
            val credentialsData = credentials.first
            val credentialsError = credentials.second

            // Reset Or Set Upi Pin
            when {
                // A null error means credentials were captured, so credentialsData is taken as
                // non-null and submitted with the chosen action.
                credentialsError == null -> {
                    val pinResult = FundSource.setUpiPin(
                        action,
                        upi,
                        fundSourceId,
                        vpa,
                        card,
                        credentialsData!!
                    )
                    val fundSource = pinResult.second
                    // pinResult pairs the API response with a fund source. On success that fund
                    // source fills the success analytics map; on failure an empty map is passed.
                    handler.respond(pinResult.first, event) { _, isSuccess, _ ->
                        if (isSuccess) {
                            com.razorpay.upi.core.sdk.fundSource.helpers.Analytics
                                .getSetOrResetOrChangePinSuccessHashMap(fundSource)
                        } else HashMap()
                    }
                    return@launch
                }
                // The credential flow asked for a new OTP. One is resent inside a Sentry
                // transaction, the outcome goes to CLBridge, and this branch does not answer the
                // callback.
                credentialsError.internalCode == "OTP_RESEND_REQUEST" -> {
                    val sentryTransaction = Sentry.startTransaction("ResendOTP")
                    val resendOtpResult = ResendOtpUseCase().resendOtp(
                        Upi(Transaction.id),
                        fundSourceId,
                        vpa,
                        card,
                        viewDelegate
                    )
                    if (resendOtpResult.error != null)
                        CLBridge.onResendOtpError()
                    else
                        CLBridge.onResendOtpSuccess()
                    sentryTransaction.finish()
                    return@launch
                }
                else -> {
                    // Any other credential error ends the flow through the handler with that
                    // error.
                    handler.respond(Response(error = credentialsError), event)
                }
            }
        }
    }
}
