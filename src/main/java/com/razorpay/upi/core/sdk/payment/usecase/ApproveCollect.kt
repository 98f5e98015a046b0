/*
 * Approves an incoming collect request. It first checks runtime permissions, then on an IO
 * coroutine validates the payer, fetches auth keys, obtains NPCI credentials and sends the
 * approval through the payment repository. Every stage reports to one analytics chain event. Early
 * failures call the callback directly, while later failures and the final result go through
 * ThreadHandler.respond, which is built with a lambda that re-runs invoke with the same arguments.
 * Auth keys must be fetched before credentials, because their key code and XML payload feed the
 * credential request.
 */
package com.razorpay.upi.core.sdk.payment.usecase

import android.app.Activity

import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.commonLibrary.usecase.GetNPCICredentials
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.usecase.GetAuthKeys
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.payment.helper.Analytics as PaymentAnalytics
import com.razorpay.upi.core.sdk.payment.helper.Validations
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.Payment
import com.razorpay.upi.core.sdk.payment.model.PaymentFundSource
import com.razorpay.upi.core.sdk.payment.repository.Payment as PaymentRepository
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.upi.model.Upi

import kotlinx.coroutines.launch

@Suppress("MagicNumber", "TooManyFunctions")
class ApproveCollect {

    fun invoke(
        upi: Upi,
        viewDelegate: Activity,
        payerAddress: String?,
        fundSource: PaymentFundSource?,
        callback: Callback<Payment>
    ) {
        // One chain event covers the whole attempt, and every exit below reports to it; a null
        // payer address is logged as an empty string.
        val approveCollectChainEvent = Analytics.trackChainEvent(
            "approveCollect",
            PaymentAnalytics.getApproveAndRejectCollectStartProperties(upi, payerAddress ?: "", fundSource)
        )

        // This check runs synchronously on the calling thread, so a permission failure reaches the
        // callback before any coroutine is launched.
        val (isPermissionsSuccess, permissionsError) = RuntimeChecks.validate(viewDelegate)
        if (!isPermissionsSuccess) {
            approveCollectChainEvent.onFailureWithDefaults(permissionsError)
            // Assumes validate always supplies an error whenever it reports failure; a null error
            // here would throw.
            callback.onFailure(permissionsError!!)
            return
        }

        // The handler retries the whole flow through this lambda
        val handler: ThreadHandler<Payment> = ThreadHandler(callback) {
            invoke(upi, viewDelegate, payerAddress, fundSource, callback)
        }

        CustomCoroutine.io(handler).launch {
            // When validatePayer returns no error, the code below treats the fund source and VPA
            // as non-null and dereferences them with !!.
            val (payerFundSource, payerVpa, payerError) =
                Validations.validatePayer(fundSource?.maskedAccountNumber, payerAddress)

            // Payer validation failures bypass ThreadHandler and go straight to the callback,
            // unlike the auth-key and credential failures below.
            if (payerError != null) {
                approveCollectChainEvent.onFailureWithDefaults(payerError)
                callback.onFailure(payerError)
                return@launch
            }

            val authKeysResponse = GetAuthKeys().invoke(viewDelegate)

            // Auth-key errors are wrapped in a Response and routed through the handler rather than
            // the callback.
            if (authKeysResponse.error != null) {
                val response: Response<Payment> = Response(error = authKeysResponse.error)
                handler.respond(response, approveCollectChainEvent)
                return@launch
            }

            // The payer VPA is passed twice, the amount argument is a fixed 0L, and keyCode is
            // force-unwrapped, so the call relies on auth keys having returned data when they
            // returned no error.
            val response = GetNPCICredentials().invoke(
                viewDelegate,
                payerFundSource!!.fundSourceProvider.name,
                payerFundSource.fundSourceProvider.mobileRegistrationFormat,
                upi.transactionId,
                "collect",
                payerFundSource.maskedAccountNumber,
                payerVpa!!,
                payerVpa,
                0L,
                authKeysResponse.data?.keyCode!!,
                authKeysResponse.data.xmlPayload,
                payerFundSource.upiPinLength,
                payerFundSource.atmPinLength,
                payerFundSource.otpLength
            )
            // Only the error half of the credentials response is used; a success just lets the
            // flow continue to the approval.
            val (_, credentialsError) = response
            if (credentialsError != null) {
                val error: Response<Payment> = Response(error = credentialsError)
                handler.respond(error, approveCollectChainEvent)
                return@launch
            }

            val payer = Payer(payerVpa, payerFundSource.id)

            // The repository result goes to the handler together with a lambda that builds the
            // analytics properties from it.
            val waitPaymentResponse = PaymentRepository.approveCollect(upi, payer)
            handler.respond(
                waitPaymentResponse,
                approveCollectChainEvent
            ) { _, isSuccess, _ ->
                if (isSuccess) {
                    val authorizedUpi = waitPaymentResponse.data?.upi
                    // Takes the last payee in the list; an empty or missing list gives null.
                    val payee = waitPaymentResponse.data?.payee?.lastOrNull()
                    // This shadows the outer request payer and is read from the server response
                    // instead.
                    val payer = waitPaymentResponse.data?.payer
                    val amount = waitPaymentResponse.data?.amount
                    val type = waitPaymentResponse.data?.type
                    val description = waitPaymentResponse.data?.description
                    // A missing expiry is reported as an empty string rather than null.
                    val expireAt = waitPaymentResponse.data?.expireAt ?: ""

                    PaymentAnalytics.getSuccessProperties(
                        authorizedUpi,
                        payee,
                        payer,
                        amount,
                        type,
                        description,
                        expireAt
                    )
                } else {
                    // Failed approvals attach no extra analytics properties.
                    HashMap<String, Any?>()
                }
            }
        }
    }
}
