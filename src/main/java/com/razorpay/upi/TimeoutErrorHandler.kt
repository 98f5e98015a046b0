/*
 * Handles an auto-timeout error for the account fetch. It finishes the span, logs the error with a
 * fixed timeout note and ends the flow, then fails the callback only if the shared responded flag
 * shows no answer yet.
 */
package com.razorpay.upi

import kotlin.jvm.internal.Ref

class TimeoutErrorHandler(
    private val span: io.sentry.ISpan,
    private val flow: AnalyticEventFlow,
    private val responded: Ref.BooleanRef,
    private val callback: Callback<List<UpiAccount>>
) : (Error) -> Unit {
    override fun invoke(error: Error) {
        span.finish()
        flow.logError(error, "Auto timeout by Turbo SDK since Olive didnt respond within specified time limit.")
        flow.logEvent(AnalyticsEventAction.end)
        if (responded.element) {
            responded.element = false
            callback.onFailure(error)
        }
    }
}
