/*
 * Ends the UI SDK init. Failure logs CHECKOUT_TURBO_INIT_FAILURE and reports the error code and
 * description through genericPluginCallback.onError, and success logs the success event and runs
 * nextAction.
 */
package com.razorpay

import com.razorpay.upi.Empty
import com.razorpay.upi.Error

class TurboUiSdkInitListener(
    private val turbo: RazorpayTurbo,
    private val nextAction: () -> Unit
) : RazorpayTurboHelper.HelperListener<Empty> {
    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.CHECKOUT_TURBO_INIT_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(error)
        )
        // nextAction does not run on failure, so the flow stops at this error report.
        turbo.genericPluginCallback.onError(
            RazorpayTurboUtil.getGenericErrorPayload(
                error.errorCode,
                error.errorDescription
            )
        )
    }

    override fun onSuccess(response: Empty) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_SUCCESS)
        nextAction()
    }
}
