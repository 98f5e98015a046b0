/*
 * Handles the existing-accounts result. Any account, with or without a PIN, ends the flow with a
 * STATUS action carrying all accounts. No accounts, or a failed lookup, moves on to
 * prefetchAndLinkAccount.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Error

internal class RazorpayTurboFetchExistingAccountsListener1(private val turbo: RazorpayTurbo) :
    HelperListener<AllAccounts> {
    override fun onSuccess(allAccounts: AllAccounts) {
        var event = AnalyticsEvent.LINK_ACCOUNT_EXISTING_ACCOUNTS_SUCCESS
        AnalyticsUtil.trackEvent(event)
        val accountsWithPinSet = allAccounts.accountsWithPinSet
        // Prefetch runs only when both lists are empty or null. For example, no PIN-set accounts
        // plus one account without a PIN still counts as linked and is reported.
        if (accountsWithPinSet == null || accountsWithPinSet.isEmpty()) {
            val accountsWithPinNotSet = allAccounts.accountsWithPinNotSet
            if (accountsWithPinNotSet == null || accountsWithPinNotSet.isEmpty()) {
                turbo.prefetchAndLinkAccount()
                return
            }
        }
        turbo.sendLoaderData("Account(s) linked")
        event = AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_SUCCESS
        val eventPayload = RazorpayTurboUtil.getAnalyticsEventPayload(allAccounts)
        AnalyticsUtil.trackEvent(event, eventPayload)
        val action = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.STATUS,
            allAccounts,
            null,
            turbo
        )
        turbo.returnResponse(action)
        // Analytics are posted once the result has been delivered to the listener.
        AnalyticsUtil.postData()
    }

    override fun onFailure(error: Error) {
        val event: AnalyticsEvent = AnalyticsEvent.LINK_ACCOUNT_EXISTING_ACCOUNTS_FAILURE
        val eventPayload = RazorpayTurboUtil.getAnalyticsEventPayload(error)
        AnalyticsUtil.trackEvent(event, eventPayload)
        turbo.prefetchAndLinkAccount()
    }
}
