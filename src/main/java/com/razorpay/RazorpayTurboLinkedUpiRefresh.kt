/*
 * Wraps a RazorpayTurbo as a no-argument action that calls getUpiAccounts again.
 */
package com.razorpay

class RazorpayTurboLinkedUpiRefresh(
    private val turbo: RazorpayTurbo
): () -> Unit {
    override fun invoke() {
        turbo.getUpiAccounts()
    }
}
