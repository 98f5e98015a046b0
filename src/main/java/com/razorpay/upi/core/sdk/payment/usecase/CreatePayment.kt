/*
 * Starts a UPI payment from a payer to a payee. It opens a "createPayment" analytics chain and
 * runs two synchronous checks on the calling thread. It then continues in an IO coroutine that
 * validates the payer and payee, fetches auth keys, captures NPCI credentials and sends the
 * payment through the repository. Each step returns early on failure and reports through the chain
 * event, so later steps only run once the earlier ones succeed. A ThreadHandler, built from the
 * callback and a lambda that re-runs the whole invocation, carries each result or error back to
 * the caller.
 */
package com.razorpay.upi.core.sdk.payment.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.commonLibrary.usecase.GetNPCICredentials
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.usecase.GetAuthKeys
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.payment.helper.Analytics as PaymentAnalytics
import com.razorpay.upi.core.sdk.payment.helper.Validations as PaymentValidations
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.Payment
import com.razorpay.upi.core.sdk.payment.model.PaymentInitiationModeEnum
import com.razorpay.upi.core.sdk.payment.model.PaymentPurposeEnum
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.payment.repository.Payment as PaymentRepository
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.runtimeChecks.base.Validations
import com.razorpay.upi.core.sdk.upi.model.Upi
import kotlinx.coroutines.launch
import java.util.HashMap

class CreatePayment {
    /**
     * retryCount is used here only as a string in the analytics start properties, and all
     * arguments are captured unchanged for the re-run lambda.
     */
    operator fun invoke(
        upi: Upi,
        amount: Long,
        type: PaymentType,
        description: String,
        payer: Payer,
        payee: Payee,
        retryCount: Int,
        viewDelegate: Activity,
        callback: Callback<Payment>
    ) {
        // The chain event is created before any check so that every failure path below, including
        // the synchronous ones, can close it.
        val chainEvent = Analytics.trackChainEvent(
            "createPayment",
            PaymentAnalytics.getCreatePaymentStartProperties(
                upi,
                payee,
                payer,
                amount,
                type,
                description,
                retryCount.toString()
            )
        )

        // Verification of runtime information from viewDelegate
        RuntimeChecks.validate(viewDelegate).apply {
            // validate yields a pair: first tells whether the Activity passed and second holds the
            // error, which is asserted non-null only on this failing path.
            if (!first) {
                ChainEvent.ChainEventDefaults.onFailureWithDefaults(chainEvent, second, null, 6)
                return callback.onFailure(second!!)
            }
        }

        // Validate if amount is in paisa and without decimals
        if (!Validations.validateAmount(amount.toString())) {
            // The amount is checked as its decimal string, so 10050 is checked as "10050". A
            // rejected value fails with INVALID_AMOUNT before any coroutine starts.
            CustomError(
                "INVALID_AMOUNT",
                "Amount should be in paisa format and not include decimals.",
                true
            ).apply {
                ChainEvent.ChainEventDefaults.onFailureWithDefaults(chainEvent, this, null, 6)
                return callback.onFailure(this)
            }
        }

        // Initialise callback to be invoked in case of failure for retry
        val query = { invoke(upi, amount, type, description, payer, payee, retryCount, viewDelegate, callback) }

        // The lambda re-invokes this method with identical arguments, so a re-run repeats every
        // check and creates a new chain event.
        val threadHandler = ThreadHandler<Payment?>(callback, query)
        CustomCoroutine.io(threadHandler).launch {

            // Validation of payer and retrieval of source information
            val (source, payerHandle, validationFailure) =
                PaymentValidations.validatePayer(payer.fundSourceId, payer.vpa)
            // Payer validation resolves the fund source and payer handle needed for credentials.
            // The !! uses below depend on both being set whenever no failure is returned.
            if (validationFailure != null)
                return@launch threadHandler.respond(
                    Response(error = validationFailure),
                    chainEvent
                )

            // Validation of payee VPA
            val (_, payeeHandle, payeeVpaValidationFailure) =
                PaymentValidations.validatePayee(payee)
            // The payee is checked after the payer, so a bad payer is reported first. Only the
            // handle is kept from this result.
            if (payeeVpaValidationFailure != null)
                return@launch threadHandler.respond(
                    Response(error = payeeVpaValidationFailure),
                    chainEvent
                )

            // Fetch auth keys needed for capturing NPCI credentials
            val authKeys = GetAuthKeys().invoke(viewDelegate)
            // Auth keys must come before credential capture, because their keyCode and xmlPayload
            // feed the NPCI call.
            if (authKeys.error != null)
                return@launch threadHandler.respond(
                    Response(error = authKeys.error),
                    chainEvent
                )

            // Capture NPCI credentials for the payment
            val credentials =
                GetNPCICredentials().invoke(
                    viewDelegate,
                    source!!.fundSourceProvider.name,
                    source.fundSourceProvider.mobileRegistrationFormat,
                    upi.transactionId,
                    "pay",
                    source.maskedAccountNumber,
                    payerHandle!!,
                    payeeHandle!!,
                    amount,
                    authKeys.data?.keyCode!!,
                    authKeys.data.xmlPayload,
                    source.upiPinLength,
                    source.atmPinLength,
                    source.otpLength,
                    payee.name,
                    false,
                    "Regular Payment"
                )
            // credentials pairs the captured data with an error. On success, first is asserted
            // non-null and handed to the repository.
            if (credentials.second != null)
                return@launch threadHandler.respond(
                    Response(error = credentials.second),
                    chainEvent
                )

            // Move payment call to repository and receive response to send result
            Payer(payerHandle, source.id).apply {
                // The payer sent to the repository is rebuilt from the validated handle and the
                // resolved source id rather than taken from the caller's object.
                PaymentRepository.createPayment(
                    upi,
                    Amount(value = amount),
                    description,
                    this,
                    payee,
                    PaymentPurposeEnum.DEFAULT,
                    PaymentInitiationModeEnum.DEFAULT,
                    credentials.first!!
                ).apply {
                    // On success, the event data comes from the returned payment, using only the
                    // first payee and an empty string when expireAt is null. On failure, an empty
                    // map is sent.
                    threadHandler.respond(
                        response = this,
                        chainEvent = chainEvent,
                        generateEventData = { _, status, _ ->
                            if (status) PaymentAnalytics.getSuccessProperties(
                                data?.upi,
                                data?.payee?.first(),
                                data?.payer,
                                data?.amount,
                                data?.type,
                                data?.description,
                                data?.expireAt ?: ""
                            )
                            else HashMap()
                        }
                    )
                }
            }
        }
    }
}
