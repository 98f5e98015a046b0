/*
 * Runs when a completion signal arrives. With no stored auth token it reports success at once;
 * otherwise it launches the indirect Axis wrapper under the flow's reference id and relays its
 * result.
 */
package com.razorpay.upi

import android.app.Activity

class AuthCheckAction(
    private val activity: Activity,
    private val callback: RazorpayUpi.SdkInitCallback,
    private val axis: WrapperIndirectAxis,
    private val flow: AnalyticEventFlow
) : Callbacks.CompletionCallback {
    override fun onComplete() {
        val token = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.AUTH_TOKEN)
        // A missing token skips launch and logs no analytics events.
        if (token == null) {
            callback.onSuccess(Empty())
        } else {
            axis.launch(
                flow.flowReferenceId,
                object : Callback<Empty> {
                    // Both outcomes log to the flow and end it before the SDK callback is
                    // answered.
                    override fun onFailure(error: Error) {
                        flow.logError(error, null)
                        flow.logEvent(AnalyticsEventAction.end)
                        callback.onFailure(error)
                    }

                    override fun onSuccess(response: Empty) {
                        flow.logEvent(AnalyticsEventAction.success)
                        flow.logEvent(AnalyticsEventAction.end)
                        callback.onSuccess(response)
                    }
                },
                activity
            )
        }
    }
}
