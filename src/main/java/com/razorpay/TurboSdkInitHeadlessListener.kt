/*
 * Ends a headless SDK init. Failure logs an event and goes to onErrorForHeadless, and success logs
 * an event, marks turbo as initialized and runs onSuccessCallback.
 */
package com.razorpay

import com.razorpay.upi.Empty
import com.razorpay.upi.Error

class TurboSdkInitHeadlessListener(
    private val onErrorForHeadless: (upiError: Error) -> Unit,
    private val turbo: RazorpayTurbo,
    private val onSuccessCallback: () -> Unit
) : RazorpayTurboHelper.HelperListener<Empty> {
    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_FAILURE)
        onErrorForHeadless(error)
    }

    override fun onSuccess(response: Empty) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_SUCCESS)
        // The flag is set before onSuccessCallback runs, so the callback already sees turbo as
        // initialized.
        turbo.isTurboInitialized = true
        onSuccessCallback()
    }
}
