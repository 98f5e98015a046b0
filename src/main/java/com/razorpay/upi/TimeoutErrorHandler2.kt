/*
 * Handles a timeout error by finishing the span, logging the error with a fixed timeout note and
 * an end event, then failing the callback only if completed is still true. It clears the flag
 * first, so the callback is reported only once.
 */
package com.razorpay.upi

import kotlin.jvm.internal.Ref

class TimeoutErrorHandler2(
    private val transaction: io.sentry.ISpan,
    private val flow: AnalyticEventFlow,
    private val completed: Ref.BooleanRef,
    private val callback: Callback<Empty>
): Function1<Error, Unit>{
    override fun invoke(error: Error) {
        transaction.finish()
        flow.logError(error, "Auto timeout by Turbo SDK since Olive didnt respond " +
                "within specified time limit.")

        flow.logEvent(AnalyticsEventAction.end)
        if (completed.element) {
            completed.element = false
            callback.onFailure(error)
        }
    }

}
