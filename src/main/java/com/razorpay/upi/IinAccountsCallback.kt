/*
 * Receives the results of an IIN-based bank account fetch as an indexed callback. onItemInserted
 * handles a response for reqType 50, and onItemChanged treats whatever it gets as an error. Errors
 * are parsed first and routed by kind: a timeout fails the request, an expired session either
 * refreshes the gateway token with a RetryBankAccounts retry or gives up once
 * ErrorMapper2.canRetry refuses, and anything else fails with the parsed error. A successful
 * response keeps only supported account types, stores them on the controller and converts them to
 * BankAccounts. Every delivery is guarded by the shared callbackPending flag.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import io.sentry.ISpan
import kotlin.jvm.internal.Ref

/**
 * Takes the span, timer box and callbackPending flag created where the fetch starts, and closes
 * them itself when a result arrives.
 */
class IinAccountsCallback(private val span: ISpan, private val timer: Ref.ObjectRef<TimeoutTimer?>, private val activity: Activity, private val analyticsFlow: AnalyticEventFlow, private val controller: FlowController, private val bank: Bank, private val callbackPending: Ref.BooleanRef, private val callback: Callback<BankAccounts>): Callbacks.IndexedCallback {
    override fun onItemChanged(reqType :Int, data: Any?) {
        // Finished before any branch, so even an unrecognised reqType ends the span.
        span.finish()
        // Null data gives a null response string, which is still passed to the analytics logs.
        val response = data?.let { Gson().toJson(it) }
        val error = OliveAccountUtils.parseError(
            data,
            controller.errorMappings2,
            activity
        )
        // Checked before the session and reqType checks, so a timeout fails the request whatever
        // the reqType.
        if (OliveAccountUtils.isTimeout(error)) {
            timer.element?.cancel()
            analyticsFlow.logError(error, response)
            analyticsFlow.logEvent(AnalyticsEventAction.end)
            if (callbackPending.element) {
                callbackPending.element = false
                callback.onFailure(error)
            }
            return
        }

        if (OliveAccountUtils.isSessionExpired(error)) {
            timer.element?.cancel()
            // Retries only while canRetry allows it for this key in controller.requestMap. On a
            // retry the callback is not called here, and callbackPending stays true.
            if (ErrorMapper2.canRetry(controller.requestMap, "WrapperAxisOlive.getBankAccount")) {
                val retry = RetryBankAccounts(activity, bank, callback, controller)
                FlowController.refreshGatewayToken(
                    controller,
                    retry, BankAccountsFailure(callback ,error),
                    analyticsFlow.flowReferenceId, activity
                )
            } else {
                analyticsFlow.logError(error, response)
                analyticsFlow.logEvent(AnalyticsEventAction.end)
                if (callbackPending.element) {
                    callbackPending.element = false
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.ERROR,
                        "WrapperAxisOlive.getBankAccount: error: $error",
                        null,
                        AdditionalTags(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED", "Your session has expired. Please try again",
                            "WrapperAxisOlive.getBankAccount", ErrorSource.AXIS_SDK, true))
                    // The callback gets a fixed REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED error instead
                    // of the parsed one.
                    ErrorNotifier.notifyFailure(
                        "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED", "Your session has expired. Please try again",
                        true, callback)
                }
            }
            return
        }

        when (reqType) {
            // This is the same reqType that onItemInserted handles; only this type cancels the
            // timer and fails the callback.
            50 -> {
                timer.element?.cancel()
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.ERROR,
                    "WrapperAxisOlive.getBankAccount: error: $response",
                    null,
                    AdditionalTags(error.errorCode, error.errorDescription, "WrapperAxisOlive.getBankAccount", ErrorSource.AXIS_SDK))
                analyticsFlow.logError(error, response)
                analyticsFlow.logEvent(AnalyticsEventAction.end)
                if (callbackPending.element) {
                    callbackPending.element = false
                    callback.onFailure(error)
                }
            }

            else -> {
                // Other request types are only logged. The timer is not cancelled and
                // callbackPending stays true.
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.ERROR,
                    "WrapperAxisOlive.getBankAccount: {invalid reqType} error: $response" + "reqType: $reqType",
                    null,
                    AdditionalTags(error.errorCode, error.errorDescription, "WrapperAxisOlive.getBankAccount", ErrorSource.AXIS_SDK))
                analyticsFlow.logError(error, response)
                analyticsFlow.logEvent(AnalyticsEventAction.end)
            }
        }
    }

    /**
     * Only reqType 50 is processed, but the span is finished and the requestMap entry is reset for
     * every type.
     */
    override fun onItemInserted(reqType: Int, data: Any?) {
        val response = data?.let { Gson().toJson(it) }
        span.finish()
        if (reqType == 50) {
            timer.element?.cancel()
            try {
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "WrapperAxisOlive.getBankAccount.fetchAccountsByIIN: success: " + Gson().toJson(data)
                )
                // Data that is not a Result, null included, throws here and lands in the catch
                // below. Wrong element types fail later, when accessed, inside the same try.
                val axisResponse = data as Result<List<Account>>
                if (axisResponse.code == "00") {
                    analyticsFlow.logEvent(AnalyticsEventAction.success,
                        hashMapOf<String, Any>("response" to axisResponse))
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    // Type matching ignores case; for example, if the supported list holds
                    // "SAVINGS", an account of type "savings" is kept.
                    val allAccounts = axisResponse
                        .data.filter { RazorpayUpi.supportedPayerAccountTypes
                            .map { it.lowercase() }
                            .contains(it.type.lowercase()) }
                    // With prefetch support the accounts are appended to the existing list, so
                    // repeated fetches can add the same account twice. Otherwise the filtered list
                    // replaces it.
                    if (RazorpayUpi.isPrefetchSupports) {
                        controller.userBankAccounts.addAll(allAccounts)
                    } else controller.userBankAccounts = allAccounts as MutableList<Account>

                    val bankAccounts =
                        OliveAccountUtils.toBankAccounts(bank, allAccounts)

                    if (callbackPending.element) {
                        callbackPending.element = false
                        callback.onSuccess(bankAccounts)
                    }
                } else {
                    val error = OliveAccountUtils.parseError(
                        data,
                        controller.errorMappings2,
                        activity
                    )

                    analyticsFlow.logError(error, response)
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    if (callbackPending.element) {
                        callbackPending.element = false
                        callback.onFailure(error)
                    }
                }
            } catch (e: Exception) {
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.EXCEPTION,
                    "WrapperAxisOlive.getBankAccount.fetchAccountsByIIN: exception",
                    e
                )
                analyticsFlow.logException(AnalyticEvent.error_log.eventName(), e)
                if (callbackPending.element) {
                    callbackPending.element = false
                    // The exception itself is not passed on; the callback gets a fixed
                    // RESPONSE_PARSE_ERROR.
                    ErrorNotifier.notifyFailure(
                        "RESPONSE_PARSE_ERROR",
                        "Received invalid response. Please try again later.", true, callback
                    )
                }
            }
        }
        // Resets the requestMap entry that ErrorMapper2.canRetry reads under the same key. This
        // runs after any inserted result, successful or not.
        controller.requestMap["WrapperAxisOlive.getBankAccount"] = 0
    }
}
