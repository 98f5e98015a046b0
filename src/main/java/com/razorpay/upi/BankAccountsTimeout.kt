/*
 * Handles a timeout Error for a bank-accounts request. It closes the span and logs the error and
 * the end event. It fails the callback only while the shared one-shot flag is still true.
 */
package com.razorpay.upi

import io.sentry.ISpan
import kotlin.jvm.internal.Ref

internal class BankAccountsTimeout(
    private val timer: ISpan,
    private val flow: AnalyticEventFlow,
    private val ref: Ref.BooleanRef,
    private val callback: Callback<BankAccounts>
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
                val it = p1 as Error
                timer.finish()
                flow.logError(it, "Auto timeout by Turbo SDK since Olive didnt respond within specified time limit.")
                flow.logEvent(AnalyticsEventAction.end)
                // Clearing the flag before reporting stops any later response that shares this ref
                // from calling back again.
                if (ref.element) {
                    ref.element = false
                    callback.onFailure(it)
                }
    }
}
