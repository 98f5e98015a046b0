/*
 * Fetches the list of banks after the SIM check passes. It opens an analytics flow and a tracing
 * span, may arm a timeout, then calls NetworkWrapper.sdk.fetchBanks in a coroutine on
 * Dispatchers.IO. The request ends on one of three paths: a response with code "00" is mapped to
 * Banks, any other code is parsed into an Error, and a thrown exception reaches the coroutine's
 * exception handler. Each path cancels the timer, finishes the span, and checks and clears
 * callbackPending before calling the callback; BanksTimeoutHandler is given the same flag.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BankListSimCheck(private val activity: Activity, private val callback: Callback<Banks>, private val controller: FlowController): (Boolean)->Unit {
    override fun invoke(isSimFound: Boolean) {
        if (!isSimFound) {
            callback.onFailure(Error("SIM_NOT_FOUND","Required SIM is not present in device. Please try again."))
        } else {
            // Stays true until a result is delivered. It is a Ref box so that the coroutine, its
            // exception handler and the timeout handler all see one value.
            val callbackPending = Ref.BooleanRef().apply { element = true }
            val analyticsFlow = AnalyticEventFlow(AnalyticEvent.bank_list)
            analyticsFlow.logEvent(AnalyticsEventAction.start)
            analyticsFlow.logEvent(AnalyticsEventAction.called)
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getBankList: entry"
            )
            // Holds null unless a timeout is set, so each cancel below uses ?. and does nothing
            // when there is no timer.
            val timer = Ref.ObjectRef<TimeoutTimer?>()
            val span = startTransaction("SdkOlive.fetchBanks", ErrorSource2.AXIS_SDK.source)

            // A timeout of zero or less arms no timer; for example 0L leaves timer.element null,
            // and only fetchBanks itself decides when the request ends.
            if (RazorpayUpi.oliveSDKTimeOut > 0L) {
                timer.element = TimeoutTimer(
                    RazorpayUpi.oliveSDKTimeOut,
                    BanksTimeoutHandler(span, analyticsFlow, callbackPending, callback)
                )
                timer.element?.start()
            }

            // Exceptions thrown inside the coroutine reach this handler, which logs them and
            // reports a failure if no result has been delivered yet.
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler {
                    _, throwable ->
                DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.EXCEPTION,
                    "WrapperAxisOlive.getBankList.onFailure: exception", throwable)
                // A throw from fetchBanks skips the cancel and finish inside launch, so the
                // handler closes the timer and span itself.
                timer.element?.cancel()
                span.finish()
                if (callbackPending.element) {
                    callbackPending.element = false
                    // Falls back to a generic description when the throwable has no message.
                    callback.onFailure(Error("FETCH_BANKS_FAILED", throwable.message ?: "Unable to fetch banks. Please try again."))
                }
            }).launch {
                // Runs on an IO thread inside launch, so invoke returns before any result is
                // known.
                val axisOliveSDKResponse =
                    NetworkWrapper.sdk.fetchBanks()
                timer.element?.cancel()
                span.finish()
                // Only the exact code "00" counts as success; any other value, null included,
                // takes the error branch.
                if (axisOliveSDKResponse.code == "00") {
                    val banks = axisOliveSDKResponse
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.MESSAGE,
                        "WrapperAxisOlive.getBankList.onSuccess: ${
                            Gson().toJson(
                                axisOliveSDKResponse
                            )
                        }"
                    )
                    // The success and end events are logged even if callbackPending was already
                    // cleared; only the callback call is guarded.
                    analyticsFlow.logEvent(
                        AnalyticsEventAction.success,
                        hashMapOf<String, Any>("response" to axisOliveSDKResponse)
                    )
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    if (callbackPending.element) {
                        callbackPending.element = false
                        // onSuccess is invoked from inside the IO coroutine, not on the main
                        // thread.
                        callback.onSuccess(
                            OliveBankUtils.toSvecaBanks(
                                banks,
                                activity,
                                controller
                            )
                        )
                    }
                } else {
                    val response = Gson().toJson(axisOliveSDKResponse)
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.MESSAGE,
                        "WrapperAxisOlive.getBankList.onError: error: $response"
                    )
                    // Maps the response to an Error through the controller's error mappings; the
                    // JSON form above is kept separately for the analytics log.
                    val error = OliveAccountUtils.parseError(
                        axisOliveSDKResponse,
                        controller.getErrorMappings2(),
                        activity
                    )
                    analyticsFlow.logError(error, response)
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    if (callbackPending.element) {
                        callbackPending.element = false
                        callback.onFailure(
                            error
                        )
                    }
                }
            }
            // Logged right after launch, so "exit" normally appears before the fetch has finished.
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getBankList: exit"
            )
        }

    }
}
