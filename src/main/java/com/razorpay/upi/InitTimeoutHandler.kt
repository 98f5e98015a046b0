/*
 * Handles a timeout by finishing the span, logging the error and an end event on eventFlow, and
 * failing the callback only while the shared executed flag is set. The flag is cleared first, so a
 * result arriving later through the same flag cannot notify again.
 */
package com.razorpay.upi

import android.app.Activity

import com.google.gson.Gson

import kotlin.jvm.internal.Ref

class InitTimeoutHandler(
    private val t: io.sentry.ISpan,
    private val eventFlow : AnalyticEventFlow,
    private val executed : Ref.BooleanRef,
    private val activity: Activity,
    private val callback: Callback<Empty>
) : Function1<Any?, Unit> {
    override fun invoke(error: Any?) {
        // An argument that is not an Error throws here, before the span is finished.
        val e = (error as Error)
        t.finish()
        eventFlow.logError(
            e,
            "Auto timeout by Turbo SDK since Olive didnt respond within specified time limit."
        )
        eventFlow.logEvent(AnalyticsEventAction.end)
        if (executed.element) {
            executed.element = false

            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK.TimerManager: exception: ${
                    Gson().toJson(e)
                }"
            )

            callback.onFailure(e)
        }
    }
}
