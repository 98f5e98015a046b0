/*
 * Handles the result of prefetching and linking UPI accounts. Every outcome is tracked. Failures
 * and non-empty results go to the general listener, cast to the prefetch-link listener type, as a
 * STATUS link action, while a result with no accounts continues the flow by fetching the bank
 * list.
 */
package com.razorpay

import com.razorpay.AnalyticsEvent.PREFETCH_AND_LINK_ACCOUNTS_FAILURE
import com.razorpay.AnalyticsEvent.PREFETCH_AND_LINK_ACCOUNTS_SUCCESS
import com.razorpay.RazorpayTurboUtil.getAnalyticsEventPayload
import com.razorpay.RazorpayTurboUtil.linkAction
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Error

class PrefetchAndLinkAccountListener(private val turbo: RazorpayTurbo)
    : RazorpayTurboHelper.HelperListener<AllAccounts> {
    override fun onFailure(data: Error) {
        AnalyticsUtil.trackEvent(PREFETCH_AND_LINK_ACCOUNTS_FAILURE,
            getAnalyticsEventPayload(data))
        val linkAction = linkAction(UpiTurboLinkAction.STATUS, null, data, turbo)
        (turbo.generalListener as UpiTurboPrefetchLinkAccountsListener).onResponse(
            linkAction
        )
    }

    override fun onSuccess(data: AllAccounts) {
        AnalyticsUtil.trackEvent(PREFETCH_AND_LINK_ACCOUNTS_SUCCESS)
        // Both lists must be empty to count as nothing linked; one account, with or without a PIN
        // set, is enough to report success.
        if(data.accountsWithPinSet.isEmpty() && data.accountsWithPinNotSet.isEmpty()) {
            turbo.getBankList()
        } else {
            turbo.sendLoaderData("Account(s) linked")
            val linkAction = linkAction(UpiTurboLinkAction.STATUS, data, null, turbo)
            (turbo.generalListener as UpiTurboPrefetchLinkAccountsListener).onResponse(
                linkAction
            )
            // Analytics are posted only on this path; the empty case moves on to the bank list
            // without posting.
            AnalyticsUtil.postData()
        }
    }
}
