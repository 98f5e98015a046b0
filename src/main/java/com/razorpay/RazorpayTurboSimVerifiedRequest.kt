/*
 * Starts the SIM-verified linked-account fetch, logs the customer mobile number as analytics, and
 * routes the results through RazorpayTurboSimVerifiedAccountsListener.
 */
package com.razorpay

import org.json.JSONObject

class RazorpayTurboSimVerifiedRequest(private val turbo: RazorpayTurbo): () -> Unit {
    override fun invoke() {
        val simVerifiedPayload = JSONObject().put("mobile_number", "${turbo.customerMobile}")
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(simVerifiedPayload))
        // turbo.activity must be non-null when this runs, or the !! throws.
        turbo.razorpayTurboHelper.getUpiAccounts(turbo.activity!!, true, RazorpayTurboSimVerifiedAccountsListener(turbo))
    }
}
