/*
 * Receives the outcomes of a remove-account request and turns them into one callback result plus
 * analytics and debug logs. onItemChanged handles failures: timeouts, session expiry (with a token
 * refresh and a rerun of removeAccount), errors for request type 56, and any other request type.
 * onItemInserted handles responses, treating a Result with code "00" as success. Both finish the
 * tracing span first. Every path that reports checks and clears the shared completed flag, so the
 * callback is told at most once across all holders of that Ref.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import kotlin.jvm.internal.Ref
import com.razorpay.upi.OliveAccountUtils.isSessionExpired
import com.razorpay.upi.OliveAccountUtils.isTimeout
import com.razorpay.upi.OliveAccountUtils.parseError
import com.razorpay.upi.OliveAccountUtils.randomSuffix
import com.razorpay.upi.OliveAccountUtils.wrapAsMap

class RemoveCallback(
    private val transaction: io.sentry.ISpan,
    private val loader: Ref.ObjectRef<TimeoutTimer?>,
    private val activity: Activity,
    private val flow: AnalyticEventFlow,
    private val completed: Ref.BooleanRef,
    private val callback: Callback<Empty>,
    private val accountManager: FlowController,
    private val account: UpiAccount
    ) : Callbacks.IndexedCallback{

    /**
     * The error is parsed once from the raw response with the controller's mappings and then
     * routed by kind: timeout first, then session expiry, then request type.
     */
    override fun onItemChanged(reqType: Int, response: Any?) {
        val json = if (response != null) Gson().toJson(response) else null
        transaction.finish()
        val rand = randomSuffix
        val err = parseError(response,accountManager.getErrorMappings2(), activity)

        if (isTimeout(err)) {
            // Cancels the timer held in the ref, if one was set, so it cannot report again after
            // this failure.
            loader.element?.cancel()
            flow.logError(err, json)
            flow.logEvent(AnalyticsEventAction.end)
            if (completed.element) {
                completed.element = false
                callback.onFailure(err)
            }
        } else if (isSessionExpired(err)) {
            loader.element?.cancel()
            // Retries are counted per key in requestMap; onItemInserted resets this key to 0.
            if (ErrorMapper2.canRetry(accountManager.requestMap, "WrapperAxisOlive.removeAccount")) {
                // After a successful refresh the same account and callback are passed to
                // removeAccount again, so a later response arrives through a new round of
                // callbacks. If the refresh fails, the original parse error is reported, not the
                // refresh error e.
                accountManager.refreshGatewayToken({ accountManager.removeAccount(account,callback, activity) },
                    { e ->
                        if (completed.element) {
                            completed.element = false
                            callback.onFailure(err)
                        }
                    }, flow.flowReferenceId,activity)
            } else {
                // Retry limit reached: the user gets the fixed session-expired message instead of
                // the parsed error.
                flow.logError(err, json)
                flow.logEvent(AnalyticsEventAction.end)
                if (completed.element) {
                    completed.element = false
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.ERROR,
                        "WrapperAxisOlive.removeAccount.removeAccount: error: $err",
                        null,
                        AdditionalTags(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            "Your session has expired. Please try again",
                            "WrapperAxisOlive.removeAccount.removeAccount",
                            ErrorSource.AXIS_SDK,
                            true
                        )
                    )
                    ErrorNotifier.notifyFailure(
                        "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                        "Your session has expired. Please try again",
                        true,
                        callback
                    )
                }
            }
        } else if (reqType == 56) {
            loader.element?.cancel()
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.removeAccount.removeAccount: " + "error: " + Gson()
                    .toJson(response),null,
                AdditionalTags(
                    err.errorCode,
                    err.errorDescription,
                    "WrapperAxisOlive.removeAccount.removeAccount",
                    ErrorSource.AXIS_SDK
                )
            )
            flow.logError(err, json)
            flow.logEvent(AnalyticsEventAction.end)
            if (completed.element) {
                completed.element = false
                callback.onFailure(err)
            }
        } else {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.removeAccount.removeAccount: {invalid reqType} " + "error: " + Gson()
                    .toJson(
                        response
                    ) + "reqType: " + reqType ,null,
                AdditionalTags(
                    err.errorCode,
                    err.errorDescription,
                    "WrapperAxisOlive.removeAccount.removeAccount",
                    ErrorSource.AXIS_SDK
                )
            )
            flow.logError(err, json)
            flow.logEvent(AnalyticsEventAction.end)
        }
    }
    /**
     * The timer is cancelled for every request type, but only type 56 is parsed and reported.
     */
    override fun onItemInserted(reqType: Int, response: Any?) {
        var json: String? = null
        if (response != null) {
            json = Gson().toJson(response)
        }
        transaction.finish()
        loader.element?.cancel()
        if (reqType == 56) {
            try {

                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "WrapperAxisOlive.removeAccount.removeAccount: " + "success: " + Gson()
                        .toJson(
                            response
                        )
                )
                // A null response or one that is not a Result throws here and lands in the catch,
                // which reports RESPONSE_PARSE_ERROR.
                val res = response as Result<*>
                // "00" is the only code treated as success; the whole Result is attached to the
                // success event.
                if (res.code == "00") {
                    flow.logEvent(
                        AnalyticsEventAction.success,
                        wrapAsMap("response", res)
                    )
                    flow.logEvent(AnalyticsEventAction.end)
                    if (completed.element) {
                        completed.element = false
                        callback.onSuccess(Empty())
                    }
                } else {
                    val rand = randomSuffix
                    // A non-"00" code is parsed into an Error the same way as in onItemChanged.
                    val err = parseError(response,accountManager.getErrorMappings2(), activity)

                    flow.logError(err, json)

                    flow.logEvent(AnalyticsEventAction.end)
                    if (completed.element) {
                        completed.element = false
                        callback.onFailure(err)
                    }
                }
            } catch (e: Exception) {

                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "WrapperAxisOlive.removeAccount.removeAccount: " + "exception: " + Gson()
                        .toJson(
                            e
                        )
                )
                // The exception goes to analytics under the error_log event name as well as to the
                // debug log.
                flow.logException(AnalyticEvent.error_log.eventName(), e)
                if (completed.element) {
                    completed.element = false
                    ErrorNotifier.notifyFailure(
                        "RESPONSE_PARSE_ERROR",
                        "Received invalid response. Please try again later.",
                        true, callback
                    )
                }
            }
        }
        // Resets the retry counter after any response, whatever its type or outcome, so a later
        // session expiry may refresh the token again.
        accountManager.requestMap["WrapperAxisOlive.removeAccount"] = 0
    }
}
