/*
 * Passes a fetched bank list on to getPopularBanks. A failure is tracked and reported as a
 * SELECT_BANK action carrying the error, not as STATUS.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Banks
import com.razorpay.upi.Error

internal class RazorpayTurboGetBankListListener(private val turbo: RazorpayTurbo) :
    HelperListener<Banks> {
    override fun onSuccess(bankList: Banks) {
        turbo.getPopularBanks(bankList)
    }

    override fun onFailure(error: Error) {
        val event: AnalyticsEvent = AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_FAILURE
        val eventPayload: Map<String, Any?> = RazorpayTurboUtil.getAnalyticsEventPayload(error)
        AnalyticsUtil.trackEvent(event, eventPayload)
        val action = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.SELECT_BANK,
            null,
            error,
            turbo
        )
        turbo.returnResponse(action)
    }
}
