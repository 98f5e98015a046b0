/*
 * Reacts to a bank-list timeout by finishing the Sentry span and logging the error and an end
 * event, then fails the callback if the shared flag still allows it.
 */
package com.razorpay.upi

import io.sentry.ISpan
import kotlin.jvm.internal.Ref

internal class BanksTimeoutHandler(
    private val timer: ISpan,
    private val flow: AnalyticEventFlow,
    private val completed: Ref.BooleanRef,
    private val callback: Callback<Banks>
):(Any?)->Unit {
    override fun invoke(data: Any?) {
        val err = data as Error
        timer.finish()
        flow.logError(err, "Auto timeout by Turbo SDK since Olive didnt respond within specified time limit.")
        flow.logEvent(AnalyticsEventAction.end)
        // Clearing the shared flag before failing means a second timeout call skips the callback.
        if (completed.element) {
            completed.element = false
            callback.onFailure(err)
        }
    }
}
