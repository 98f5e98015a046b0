/*
 * Turns a bank-accounts result into a SELECT_BANK_ACCOUNT action holding the account list, and a
 * failure into the same action carrying the error.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.BankAccounts
import com.razorpay.upi.Error

internal class RazorpayTurboGetBankAccountsListener(private val turbo: RazorpayTurbo) :
    HelperListener<BankAccounts> {
    override fun onSuccess(springBankAccounts: BankAccounts) {
        val event = AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_ACCOUNT_SUCCESS
        val eventPayload: Map<String, Any?> =
            RazorpayTurboUtil.getAnalyticsEventPayload(springBankAccounts)
        AnalyticsUtil.trackEvent(event, eventPayload)
        val accList = springBankAccounts.bankAccounts
        val action = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.SELECT_BANK_ACCOUNT,
            accList,
            null,
            turbo
        )
        turbo.returnResponse(action)
    }

    override fun onFailure(error: Error) {
        val event: AnalyticsEvent = AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_ACCOUNT_FAILURE
        val eventPayload: Map<String, Any?> = RazorpayTurboUtil.getAnalyticsEventPayload(error)
        AnalyticsUtil.trackEvent(event, eventPayload)
        // RazorpayTurbo.getBankAccounts reports failures as STATUS; this keeps the action at
        // SELECT_BANK_ACCOUNT, so the listener sees the failure at the account selection step.
        val action = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.SELECT_BANK_ACCOUNT,
            null,
            error,
            turbo
        )
        turbo.returnResponse(action)
    }
}
