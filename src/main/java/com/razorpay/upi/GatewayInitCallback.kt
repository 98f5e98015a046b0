/*
 * Turns the result of initializing the SDK with device binding into one of two plain callbacks. A
 * failure logs the error to the event flow, ends the flow, writes a tagged debug entry holding the
 * error as JSON and then calls onError with that same error. A success writes a debug message,
 * logs success and then end, and only then calls onComplete.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson

internal class GatewayInitCallback(
    private val activity: Activity,
    private val eventFlow: AnalyticEventFlow,
    private val onComplete: () -> Unit,
    private val onError: (Error) -> Unit,
) : Callback<Empty> {
    override fun onFailure(error: Error) {
        eventFlow.logError(error, null)
        eventFlow.logEvent(AnalyticsEventAction.end)
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.ERROR,
            "WrapperAxisOlive.refreshGatewayToken.initializeSDKAndDeviceBinding: error: ${Gson().toJson(error)}",
            additionalTags =
                AdditionalTags(
                    error.errorCode,
                    error.errorDescription,
                    "WrapperAxisOlive.refreshGatewayToken.initializeSDKAndDeviceBinding",
                    ErrorSource.TURBO_SDK,
                ),
        )
        onError.invoke(error)
    }

    override fun onSuccess(obj: Empty) {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperAxisOlive.refreshGatewayToken.initializeSDKAndDeviceBinding: success",
        )
        eventFlow.logEvent(AnalyticsEventAction.success)
        eventFlow.logEvent(AnalyticsEventAction.end)
        onComplete.invoke()
    }
}
