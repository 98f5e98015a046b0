/*
 * Deferred call that asks the helper for linked bank accounts and answers the listener through
 * RazorpayTurboGetLinkedBankAccountsListener.
 */
package com.razorpay

internal class RazorpayTurboGetLinkedBankAccountsHelperCall(private val turbo: RazorpayTurbo, private val listener: UpiTurboResultListener) : () -> Unit {
    override fun invoke() {
        turbo.razorpayTurboHelper.getLinkedBankAccounts(
            turbo.activity!!,
            RazorpayTurboGetLinkedBankAccountsListener(listener)
        )
    }
}
