/*
 * Deferred call that runs getLinkedBankAccounts again for the stored listener.
 */
package com.razorpay

internal class RazorpayTurboRetryGetLinkedBankAccounts(private val turbo: RazorpayTurbo ,private val listener: UpiTurboResultListener):  () -> Unit {
    override fun invoke() {
        turbo.getLinkedBankAccounts(listener)
    }
}
