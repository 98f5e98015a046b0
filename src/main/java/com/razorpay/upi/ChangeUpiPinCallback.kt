/*
 * Receives the bank SDK's indexed callbacks for a change-PIN request and reports the outcome to a
 * Callback<UpiAccount>. Errors arrive through onItemChanged and are checked in a fixed order:
 * timeout, user abort, session expiry, then the request type. A session expiry may refresh the
 * gateway token and re-run pinFlow.updateAccount instead of failing. Success arrives through
 * onItemInserted. Every path that reaches the callback first clears the shared pendingFlag, so the
 * caller sees at most one outcome.
 */
package com.razorpay.upi

import android.app.Activity

import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import com.razorpay.upi.DebugLogger.TYPE

import kotlin.jvm.internal.Ref

/**
 * pendingFlag is a Ref so that code outside this class holding the same reference sees when an
 * outcome has been delivered.
 */
class ChangeUpiPinCallback(
    val activity: Activity,
    val analyticsFlow: AnalyticEventFlow,
    val pendingFlag: Ref.BooleanRef,
    val callback: Callback<UpiAccount>,
    val account: UpiAccount,
    val pinFlow: FlowController
) :
    Callbacks.IndexedCallback {
    override fun onItemChanged(reqType: Int, data: Any?) {
        // Stays null when data is null, so logError then receives no response text.
        var resStr: String? = null
        if (data != null) resStr = Gson().toJson(data)
        val errorId = OliveAccountUtils.randomSuffix
        val err =
            OliveAccountUtils.parseError(data, pinFlow.errorMappings, activity)
        // Each special case returns, so a timeout is never also treated as an abort or a session
        // expiry.
        if (OliveAccountUtils.isTimeout(err)) {
            analyticsFlow.logError(err, resStr)
            analyticsFlow.logEvent(AnalyticsEventAction.end)
            // Check-and-clear: only the first terminal outcome reaches the callback, and later
            // ones are dropped silently.
            if (pendingFlag.element) {
                pendingFlag.element = false
                callback.onFailure(err)
            }
            return
        }
        // Unlike the other checks, this tests the raw data rather than the parsed err.
        if (pinFlow.isUserAbortedError(activity.applicationContext, data)) {
            DebugLogger.log(
                activity.applicationContext, TYPE.ERROR,
                "WrapperAxisOlive.changeUpiPin.changeMpin: user aborted: ${Gson().toJson(data)}",
                additionalTags = AdditionalTags(
                    errorCode = "USER_CANCELED",
                    errorDescription = "Flow aborted by the user",
                    loggingTag = "WrapperAxisOlive.changeUpiPin.changeMpin",
                    errorSource = ErrorSource.TURBO_SDK,
                )
            )
            analyticsFlow.logError(err, resStr)
            analyticsFlow.logEvent(AnalyticsEventAction.end)
            if (pendingFlag.element) {
                pendingFlag.element = false
                callback.onFailure(err)
            }
            return
        }
        if (OliveAccountUtils.isSessionExpired(err)) {
            val map = pinFlow.requestMap
            // Retry is allowed only while ErrorMapper2.canRetry permits it for this requestMap key.
            // Otherwise the flow ends with a fixed session-expired error.
            val canRetry = ErrorMapper2.canRetry(map, "WrapperAxisOlive.changeUpiPin")
            // On a successful refresh the whole change is retried with the same account and
            // callback. On failure the original err is reported. No end analytics event is logged
            // on this path.
            if (canRetry) pinFlow.refreshGatewayToken(
                {
                    pinFlow.updateAccount(
                        account,
                        callback,
                        activity
                    )
                },
                {
                    if (pendingFlag.element) {
                        pendingFlag.element = false
                        callback.onFailure(err)
                    }
                },
                analyticsFlow.flowReferenceId, activity
            ) else {
                // Retries are exhausted, so the flow ends here with analytics closed.
                analyticsFlow.logError(err, resStr)
                analyticsFlow.logEvent(AnalyticsEventAction.end)
                if (pendingFlag.element) {
                    pendingFlag.element = false
                    DebugLogger.log(
                        activity.applicationContext, TYPE.ERROR,
                        "WrapperAxisOlive.changeUpiPin.changeMpin: error: $err",
                        additionalTags = AdditionalTags(
                            errorCode = "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            errorDescription = "Your session has expired. Please try again",
                            loggingTag = "WrapperAxisOlive.changeUpiPin.changeMpin",
                            errorSource = ErrorSource.AXIS_SDK,
                            isPublicApi = true
                        )
                    )
                    // Reports a fixed session-expired code and message instead of the parsed err.
                    ErrorNotifier.notifyFailure(
                        "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                        "Your session has expired. Please try again", true,
                        callback
                    )
                }
            }
            return
        }
        // 28 is the change-MPIN request type
        if (reqType == 28) {
            DebugLogger.log(
                activity.applicationContext, TYPE.ERROR,
                "WrapperAxisOlive.changeUpiPin.changeMpin: error: ${Gson().toJson(data)}",
                additionalTags = AdditionalTags(
                    errorCode = err.errorCode,
                    errorDescription = err.errorDescription,
                    loggingTag = "WrapperAxisOlive.changeUpiPin.changeMpin",
                    errorSource = ErrorSource.AXIS_SDK
                )
            )
            analyticsFlow.logError(err, resStr)
            analyticsFlow.logEvent(AnalyticsEventAction.end)
            if (pendingFlag.element) {
                pendingFlag.element = false
                callback.onFailure(err)
            }
        } else {
            DebugLogger.log(
                activity.applicationContext, TYPE.ERROR,
                "WrapperAxisOlive.changeUpiPin.changeMpin: {invalid reqType} error: ${Gson().toJson(
                    data
                )}reqType: $reqType",
                additionalTags = AdditionalTags(
                    errorCode = err.errorCode,
                    errorDescription = err.errorDescription,
                    loggingTag = "WrapperAxisOlive.changeUpiPin.changeMpin",
                    errorSource = ErrorSource.AXIS_SDK
                )
            )
            analyticsFlow.logError(err, resStr)
            analyticsFlow.logEvent(AnalyticsEventAction.end)
        }
    }

    override fun onItemInserted(reqType: Int, data: Any?) {
        // 28 is the change-MPIN request type
        if (reqType == 28) {
            DebugLogger.log(
                activity.applicationContext,
                TYPE.MESSAGE,
                "WrapperAxisOlive.changeUpiPin.changeMpin: success: ${Gson().toJson(data)}"
            )
            // Throws ClassCastException if the SDK delivers anything other than a Result.
            val trxToken = data as Result<*>
            analyticsFlow.logEvent(
                AnalyticsEventAction.success,
                OliveAccountUtils.wrapAsMap("response", trxToken)
            )
            analyticsFlow.logEvent(AnalyticsEventAction.end)
            if (pendingFlag.element) {
                pendingFlag.element = false
                callback.onSuccess(account)
            }
        }
        // For every reqType, sets the requestMap entry under the key that ErrorMapper2.canRetry
        // checks back to 0.
        pinFlow.requestMap["WrapperAxisOlive.changeUpiPin"] = 0
    }
}
