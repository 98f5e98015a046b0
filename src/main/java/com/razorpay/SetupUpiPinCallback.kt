/*
 * Handles the outcome of setting up a UPI PIN: success records analytics and continues linking
 * that bank account, while failure records the error and returns a setup-PIN link action.
 */
package com.razorpay

import com.razorpay.upi.BankAccount
import com.razorpay.upi.Callback
import com.razorpay.upi.Error

class SetupUpiPinCallback(private val turbo: RazorpayTurbo) : Callback<BankAccount> {

    override fun onSuccess(result: BankAccount) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_ACCOUNT_SET_UP_UPI_PIN_SUCCESS,
            RazorpayTurboUtil.getAnalyticsEventPayload(result)
        )
        turbo.linkBankAccount(result)
    }

    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_ACCOUNT_SET_UP_UPI_PIN_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(error)
        )
        // No account is passed, so the link action carries only the error.
        turbo.returnResponse(
            RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SETUP_UPI_PIN, null, error, turbo)
        )
    }
}
