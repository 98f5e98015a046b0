/*
 * Handles the existing-accounts result as a plain list. A non-empty list ends the link flow with a
 * STATUS action and posts analytics. An empty list, or a failed lookup, continues to bank
 * selection through getBankList.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

internal class RazorpayTurboFetchExistingAccountsListener2(private val turbo: RazorpayTurbo) :
    HelperListener<List<UpiAccount>> {
    override fun onSuccess(accList: List<UpiAccount>) {
        var event = AnalyticsEvent.LINK_ACCOUNT_EXISTING_ACCOUNTS_SUCCESS
        AnalyticsUtil.trackEvent(event)
        if (accList.isNotEmpty()) {
            turbo.sendLoaderData("Account(s) linked")
            event = AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_SUCCESS
            val eventPayload = RazorpayTurboUtil.getAnalyticsEventPayload(accList)
            AnalyticsUtil.trackEvent(event, eventPayload)
            val action = RazorpayTurboUtil.linkAction(
                UpiTurboLinkAction.STATUS,
                accList,
                null,
                turbo
            )
            turbo.returnResponse(action)
            AnalyticsUtil.postData()
            return
        }
        turbo.getBankList()
    }

    override fun onFailure(error: Error) {
        val event: AnalyticsEvent = AnalyticsEvent.LINK_ACCOUNT_EXISTING_ACCOUNTS_FAILURE
        val eventPayload = RazorpayTurboUtil.getAnalyticsEventPayload(error)
        AnalyticsUtil.trackEvent(event, eventPayload)
        // The lookup failure goes only to analytics; the listener sees the bank list step next,
        // not the error.
        turbo.getBankList()
    }
}
