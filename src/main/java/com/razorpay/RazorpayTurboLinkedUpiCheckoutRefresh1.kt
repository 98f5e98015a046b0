/*
 * Wraps a RazorpayTurbo as a no-argument action that calls getUpiAccountsCheckout again.
 */
package com.razorpay

class RazorpayTurboLinkedUpiCheckoutRefresh1(
    private val turbo: RazorpayTurbo
): () -> Unit {
    override fun invoke() {
        turbo.getUpiAccountsCheckout()
    }
}
