/*
 * Delivers the linked UPI accounts fetched after SIM verification to the turbo's
 * upiTurboResultListener. In both outcomes it logs a success or failure analytics event before
 * passing on the result.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

class RazorpayTurboSimVerifiedAccountsListener(private val turbo: RazorpayTurbo): RazorpayTurboHelper.HelperListener<List<UpiAccount>> {
    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        turbo.upiTurboResultListener.onError(error)
    }

    override fun onSuccess(accounts: List<UpiAccount>) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accounts))
        turbo.upiTurboResultListener.onSuccess(accounts)
    }
}
