/*
 * Turns the responses to a payment request into a Transaction or an Error for the caller's
 * callback, and logs each outcome to the per-call event flow and usually also to the
 * FlowController's send-money flow. onItemInserted handles a result for request type 10: code "00"
 * counts as success, and any other code is parsed into an error. onItemChanged parses the received
 * object as an error, then checks for timeout, user abort and session expiry before falling back
 * to handling by request type. Before delivering a result, most paths check the shared completed
 * flag and clear it, so a later path that finds it cleared stays silent.
 */
package com.razorpay.upi

import com.razorpay.upi.OliveAccountUtils.parseError
import android.app.Activity
import com.razorpay.upi.OliveAccountUtils.buildTransaction
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.BeneVpa
import kotlin.jvm.internal.Ref
import com.razorpay.upi.OliveAccountUtils.wrapAsMap

/**
 * completed is a mutable Boolean holder passed by reference: true means no result has been
 * delivered yet, and any holder of the same reference sees it cleared.
 */
class InitiatePaymentResponseHandler(
    private val activity: Activity,
    private val eventFlow: AnalyticEventFlow,
    private val request: PayRequest,
    private val referenceId: String,
    private val beneVpa: BeneVpa,
    private val account: Account,
    private val orderId: String,
    private val upiManager: FlowController,
    private val completed: Ref.BooleanRef,
    private val callback: Callback<Transaction>,
) : Callbacks.IndexedCallback {

    /**
     * Only reqType 10 is interpreted; every other type falls straight through to the trailing
     * requestMap reset.
     */
    override fun onItemInserted(
        reqType: Int,
        obj: Any?,
    ) {
        when (reqType) {
            10 -> {
                try {
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.MESSAGE,
                        "WrapperAxisOlive.initiatePayment.initiatePay: success: ${Gson().toJson(obj)}",
                    )
                    // Serialized before the cast so the error logs keep the raw payload; it stays
                    // null when obj is null.
                    val dataString = if (obj != null) Gson().toJson(obj) else null
                    // A null or non-Result obj throws here, and the catch below turns that into a
                    // RESPONSE_PARSE_ERROR failure.
                    val result = obj as Result<*>

                    // Only code "00" is success; any other code is mapped to an Error by
                    // parseError using the FlowController's error mappings.
                    if (result.code == "00") {
                        eventFlow.logEvent(AnalyticsEventAction.success, wrapAsMap("response", result))
                        eventFlow.logEvent(AnalyticsEventAction.end)

                        // Built from the request, referenceId, beneVpa, account and the result
                        // payload; inside apply the bare orderId means the transaction's own
                        // property, so the handler's value needs the qualified this.
                        val transaction =
                            buildTransaction(
                                request,
                                referenceId,
                                beneVpa,
                                account,
                                result.result,
                            ).apply { orderId = this@InitiatePaymentResponseHandler.orderId }

                        // The send-money flow is closed as well, so both the per-call flow and the
                        // overall payment flow record the outcome.
                        upiManager.sendMoneyEventFlow.logEvent(AnalyticsEventAction.success)
                        upiManager.sendMoneyEventFlow.logEvent(AnalyticsEventAction.end)

                        // The callback is delivered only once per payment
                        if (completed.element) {
                            completed.element = false
                            callback.onSuccess(transaction)
                        }
                    } else {
                        val error =
                            parseError(result, FlowController.getErrorMappings2(upiManager), activity)

                        // Both flows record the error with the raw JSON and are then ended,
                        // matching the success path.
                        eventFlow.logError(error, dataString)
                        eventFlow.logEvent(AnalyticsEventAction.end)

                        upiManager.sendMoneyEventFlow.logError(error, dataString)
                        upiManager.sendMoneyEventFlow.logEvent(AnalyticsEventAction.end)

                        if (completed.element) {
                            completed.element = false
                            callback.onFailure(error)
                        }
                    }
                } catch (e: Exception) {
                    // Catches failures in parsing, building the transaction or the callback
                    // itself; if callback.onSuccess throws, completed is already false, so no
                    // second failure is sent.
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.EXCEPTION,
                        "WrapperAxisOlive.initiatePayment.initiatePay: exception",
                        e,
                    )
                    eventFlow.logException(AnalyticEvent.error_log.eventName(), e)
                    if (completed.element) {
                        completed.element = false
                        ErrorNotifier.notifyFailure(
                            "RESPONSE_PARSE_ERROR",
                            "Received invalid response. Please try again later.",
                            true,
                            callback,
                        )
                    }
                }
            }
        }
        // Runs for every reqType and after exceptions, resetting the requestMap entry that
        // ErrorMapper2.canRetry reads for this key.
        upiManager.requestMap["WrapperAxisOlive.initiatePayment"] = 0
    }

    /**
     * Checks run in a fixed order (timeout, user abort, session expiry, then reqType), and each of
     * the first three returns, so a single branch handles any given error.
     */
    override fun onItemChanged(
        reqType: Int,
        obj: Any?,
    ) {
        val dataString = if (obj != null) Gson().toJson(obj) else null
        // parseError maps the raw obj to an Error using the FlowController's mappings; the result
        // drives every branch below.
        val error =
            parseError(obj, FlowController.getErrorMappings2(upiManager), activity)

        // A timeout is logged only to the per-call flow, not the send-money flow, before the
        // callback fails.
        if (error.isTimeout()) {
            eventFlow.logError(error, dataString)
            eventFlow.logEvent(AnalyticsEventAction.end)
            // If a result was already delivered, logging still happens but nothing more reaches
            // the caller.
            if (!completed.element) return
            completed.element = false
            callback.onFailure(error)
            return
        }

        // User abort is decided from the raw obj rather than the parsed error, and the debug entry
        // is tagged USER_CANCELED.
        if (FlowController.isUserAbortedError(upiManager, activity.applicationContext, obj)) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.initiatePayment: user aborted: ${Gson().toJson(obj)}",
                additionalTags =
                    AdditionalTags(
                        "USER_CANCELED",
                        "Flow aborted by the user",
                        "WrapperAxisOlive.initiatePayment",
                        ErrorSource.AXIS_SDK,
                    ),
            )
            eventFlow.logError(error, dataString)
            eventFlow.logEvent(AnalyticsEventAction.end)
            if (!completed.element) return
            completed.element = false
            callback.onFailure(error)
            return
        }

        // canRetry reads the requestMap entry under this key, which onItemInserted resets to 0
        // after each inserted result.
        if (error.isSessionExpired()) {
            // Refresh the gateway token and retry the payment while retries remain
            if (ErrorMapper2.canRetry(upiManager.requestMap, "WrapperAxisOlive.initiatePayment")) {
                // On a successful refresh, the same request and callback are sent again through
                // sendPayRequest; on a failed refresh, the original session-expired error goes to
                // the callback. Neither path reads or clears completed.
                FlowController.refreshGatewayToken(
                    upiManager,
                    {
                        upiManager.sendPayRequest(request, callback, activity)
                    },
                    {
                        callback.onFailure(error)
                    },
                    eventFlow.flowReferenceId,
                    activity,
                )
            } else {
                // With retries exhausted, the per-call flow is logged and ended, and the caller
                // gets a fixed session-expired failure through ErrorNotifier instead of the parsed
                // error.
                eventFlow.logError(error, dataString)
                eventFlow.logEvent(AnalyticsEventAction.end)
                if (!completed.element) return
                completed.element = false
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.ERROR,
                    "WrapperAxisOlive.initiatePayment: failure: $error",
                    additionalTags =
                        AdditionalTags(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            "Your session has expired. Please try again",
                            "WrapperAxisOlive.initiatePayment",
                            ErrorSource.AXIS_SDK,
                            true,
                        ),
                )
                ErrorNotifier.notifyFailure(
                    "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                    "Your session has expired. Please try again",
                    true,
                    callback,
                )
            }
            // Whichever branch ran, session expiry stops here and never reaches the reqType
            // handling.
            return
        }

        // For reqType 10, both flows are logged and ended and the callback fails at most once; any
        // other reqType gets the same logging, tagged as an invalid reqType.
        when (reqType) {
            10 -> {
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.ERROR,
                    "WrapperAxisOlive.initiatePayment: failure: ${Gson().toJson(obj)}",
                    additionalTags =
                        AdditionalTags(
                            error.errorCode,
                            error.errorDescription,
                            "WrapperAxisOlive.initiatePayment",
                            ErrorSource.AXIS_SDK,
                        ),
                )
                eventFlow.logError(error, dataString)
                eventFlow.logEvent(AnalyticsEventAction.end)

                upiManager.sendMoneyEventFlow.logError(error, dataString)
                upiManager.sendMoneyEventFlow.logEvent(AnalyticsEventAction.end)

                if (!completed.element) return
                completed.element = false
                callback.onFailure(error)
            }
            else -> {
                // This branch only logs to both flows and leaves completed and the callback
                // untouched.
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.ERROR,
                    "WrapperAxisOlive.initiatePayment: {invalid reqType} failure: ${Gson().toJson(obj)}reqType: $reqType",
                    additionalTags =
                        AdditionalTags(
                            error.errorCode,
                            error.errorDescription,
                            "WrapperAxisOlive.initiatePayment",
                            ErrorSource.AXIS_SDK,
                        ),
                )

                eventFlow.logError(error, dataString)
                eventFlow.logEvent(AnalyticsEventAction.end)

                upiManager.sendMoneyEventFlow.logError(error, dataString)
                upiManager.sendMoneyEventFlow.logEvent(AnalyticsEventAction.end)
            }
        }
    }
}
