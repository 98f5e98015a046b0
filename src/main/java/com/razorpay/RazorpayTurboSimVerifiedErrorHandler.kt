/*
 * Handles an Error from the SIM-verified account fetch by logging a failure event and then passing
 * the Error to the turbo's result listener.
 */
package com.razorpay

import com.razorpay.upi.Error

class RazorpayTurboSimVerifiedErrorHandler(private val turbo: RazorpayTurbo): (Error) -> Unit {
    override fun invoke(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        turbo.upiTurboResultListener.onError(error)
    }
}
