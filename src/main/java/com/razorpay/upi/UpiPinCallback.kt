/*
 * Receives the bank library's answers for the UPI PIN setup step and turns them into a success or
 * failure on the caller's Callback. onItemInserted treats responses of request type 8 as a Result,
 * where code "00" means success. onItemChanged maps errors through parseError and picks a path:
 * codes ZR and Z6, timeout, user abort, expired session, or a plain error. On an expired session
 * it refreshes the token and retries via FlowController.addCardToBankAccount. Most paths report
 * only through the shared finished flag.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import kotlin.jvm.internal.Ref
import com.razorpay.upi.ErrorNotifier.notifyFailure
import com.razorpay.upi.OliveAccountUtils.isSessionExpired
import com.razorpay.upi.OliveAccountUtils.isTimeout
import com.razorpay.upi.OliveAccountUtils.parseError
import com.razorpay.upi.OliveAccountUtils.wrapAsMap

/**
 * finished is a mutable box owned by the caller: the first gated path that finds it true sets it
 * to false and reports, so later responses are swallowed and the callback fires at most once
 * through those paths.
 */
class UpiPinCallback internal constructor(
    private val activity: Activity,
    private val eventFlow: AnalyticEventFlow,
    private val bankAccount: BankAccount,
    private val finished: Ref.BooleanRef,
    private val callback: Callback<BankAccount>,
    private val controller: FlowController,
    private val card: Card
) : Callbacks.IndexedCallback {
    override fun onItemInserted(
        reqType: Int,
        success: Any?
    ) {
        // Serialized only for error logging; stays null when success is null.
        val successStr = success?.let { Gson().toJson(it) }
        // Responses of any other request type are ignored except for the retry counter reset
        // below.
        if (reqType == 8) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.setupUpiPin.activateAccount: success: ${
                    Gson().toJson(
                        success
                    )
                }"
            )
            try {
                // A non-Result or null value throws here and ends in the catch as
                // RESPONSE_PARSE_ERROR.
                val result = success as Result<*>
                if (result.code == "00") {
                    eventFlow.logEvent(
                        AnalyticsEventAction.success,
                        wrapAsMap("response", result)
                    )
                    eventFlow.logEvent(AnalyticsEventAction.end)
                    // The safe calls skip the flag when credentials or upipin are missing, yet
                    // success is still reported.
                    bankAccount.accountCredentials?.upipin?.set = true
                    if (finished.element) {
                        finished.element = false
                        callback.onSuccess(bankAccount)
                    }
                } else {
                    // Any non-"00" code is mapped through controller.errorMappings2 into the error
                    // given to the caller.
                    val parsedError = parseError(result, controller.errorMappings2, activity)
                    eventFlow.logError(parsedError, successStr)
                    eventFlow.logEvent(AnalyticsEventAction.end)
                    if (finished.element) {
                        finished.element = false
                        callback.onFailure(parsedError)
                    }
                }
            } catch (exception: Exception) {
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.EXCEPTION,
                    "WrapperAxisOlive.setupUpiPin.activateAccount: exception",
                    exception
                )
                // Parsing failures are logged as error_log exceptions before the generic failure
                // goes out.
                eventFlow.logException(AnalyticEvent.error_log.eventName(), exception)
                if (finished.element) {
                    finished.element = false
                    notifyFailure(
                        "RESPONSE_PARSE_ERROR",
                        "Received invalid response. Please try again later.",
                        true,
                        callback
                    )
                }
            }
        }
        // Runs after every response, whatever its type or outcome, storing 0 under the same key
        // ErrorMapper2.canRetry reads in onItemChanged.
        controller.requestMap.put("WrapperAxisOlive.setupUpiPin", 0)
    }

    override fun onItemChanged(errorType: Int, errorDescription: Any?) {
        val error = errorDescription?.let { Gson().toJson(it) }
        // The mapped error's sdkErrorCode is checked first, then timeout, user abort and session
        // expiry, with the request type deciding only the remaining case.
        val parsedError = parseError(
            errorDescription,
            controller.errorMappings2,
            activity
        )
        // ZR and Z6 report failure without consulting or clearing finished.
        if (parsedError.sdkErrorCode == "ZR") {
            eventFlow.logError(parsedError, error)
            eventFlow.logEvent(AnalyticsEventAction.end)
            callback.onFailure(parsedError)
            return
        } else if (parsedError.sdkErrorCode == "Z6") {
            eventFlow.logError(parsedError, error)
            eventFlow.logEvent(AnalyticsEventAction.end)
            callback.onFailure(parsedError)
            return
        }

        // Timeouts are final: no token refresh or retry.
        if (isTimeout(parsedError)) {
            eventFlow.logError(parsedError, error)
            eventFlow.logEvent(AnalyticsEventAction.end)
            if (finished.element) {
                finished.element = false
                callback.onFailure(parsedError)
            }
            return
        }

        // The user left the flow: report it without retrying
        if (controller.isUserAbortedError(activity.applicationContext, errorDescription)) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.setupUpiPin.activateAccount: user aborted: ${Gson().toJson(errorDescription)}", null,
                AdditionalTags(
                    errorCode = "USER_CANCELED",
                    errorDescription = "Flow aborted by the user",
                    activityName = "WrapperAxisOlive.setupUpiPin.activateAccount",
                    errorSource = ErrorSource.AXIS_SDK
                )
            )
            eventFlow.logError(parsedError, error)
            eventFlow.logEvent(AnalyticsEventAction.end)
            if (finished.element) {
                finished.element = false
                callback.onFailure(parsedError)
            }
            return
        }
        // When a retry is allowed the error is not logged here, since the retried flow starts
        // again with the same callback and card.
        if (isSessionExpired(parsedError)) {
            // Refresh the gateway token and retry while retries remain
            if (ErrorMapper2.canRetry(controller.requestMap, "WrapperAxisOlive.setupUpiPin")) {
                // On refresh success the whole card-adding flow reruns with the same account, card
                // and callback; on refresh failure the original parsedError is reported once
                // through finished.
                controller.refreshGatewayToken(
                    {
                        controller.addCardToBankAccount(
                            bankAccount = bankAccount,
                            card = card,
                            callback = callback,
                            activity = activity
                        )
                    },
                    {
                        if (finished.element) {
                            finished.element = false
                            callback.onFailure(parsedError)
                        }
                    },
                    eventFlow.flowReferenceId,
                    context = activity
                )
            } else {
                // Retries exhausted: the caller gets REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED instead
                // of the bank's own error.
                eventFlow.logError(parsedError, error)
                eventFlow.logEvent(AnalyticsEventAction.end)
                if (finished.element) {
                    finished.element = false
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.ERROR,
                        "WrapperAxisOlive.setupUpiPin.activateAccount: error: $parsedError", null,
                        AdditionalTags(
                            errorCode = "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            errorDescription = "Your session has expired. Please try again",
                            activityName = "WrapperAxisOlive.setupUpiPin.activateAccount",
                            errorSource = ErrorSource.AXIS_SDK,
                            shouldCallback = true
                        )
                    )
                    notifyFailure(
                        "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                        "Your session has expired. Please try again",
                        true,
                        callback
                    )
                }
            }
            return
        }

        // Type 8 matches the request type accepted in onItemInserted, so only it reaches the
        // caller.
        if (errorType == 8) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.setupUpiPin.activateAccount: error: ${Gson().toJson(errorDescription)}",
                null,
                AdditionalTags(
                    errorCode = parsedError.errorCode,
                    errorDescription = parsedError.errorDescription,
                    activityName = "WrapperAxisOlive.setupUpiPin.activateAccount",
                    errorSource = ErrorSource.AXIS_SDK
                )
            )
            eventFlow.logError(parsedError, error)
            eventFlow.logEvent(AnalyticsEventAction.end)
            if (finished.element) {
                finished.element = false
                callback.onFailure(parsedError)
            }
        } else {
            // Any other type is logged and ends the analytics flow but never invokes the callback
            // or touches finished.
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.setupUpiPin.activateAccount: {invalid reqType} error: ${
                    Gson().toJson(
                        errorDescription
                    )
                }reqType: $errorType",
                null,
                AdditionalTags(
                    errorCode = parsedError.errorCode,
                    errorDescription = parsedError.errorDescription,
                    activityName = "WrapperAxisOlive.setupUpiPin.activateAccount",
                    errorSource = ErrorSource.AXIS_SDK
                )
            )
            eventFlow.logError(parsedError, error)
            eventFlow.logEvent(AnalyticsEventAction.end)
        }
    }
}
