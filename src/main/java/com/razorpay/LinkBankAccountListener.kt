/*
 * Receives the outcome of linking a bank account, logs a success or failure event and returns a
 * linkAction result through turbo.returnResponse.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

class LinkBankAccountListener(
    private val turbo: RazorpayTurbo
) : RazorpayTurboHelper.HelperListener<UpiAccount> {
    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(error)
        )
        // On failure the flow goes back to SELECT_BANK_ACCOUNT with the error attached and no
        // accounts.
        val result = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.SELECT_BANK_ACCOUNT, null, error, turbo)
        turbo.returnResponse(result)
    }

    override fun onSuccess(response: UpiAccount) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_SUCCESS,
            RazorpayTurboUtil.getAnalyticsEventPayload(response)
        )
        // The loader update is sent before the STATUS result that carries the single linked
        // account.
        turbo.sendLoaderData("Account VPA set")
        turbo.returnResponse(
            RazorpayTurboUtil.linkAction(
                UpiTurboLinkAction.STATUS,
                listOf(response),
                null,
                turbo))
    }
}
