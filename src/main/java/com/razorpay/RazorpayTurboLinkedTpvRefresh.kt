/*
 * Wraps a RazorpayTurbo as a no-argument action that calls getTPVUpiAccounts again.
 */
package com.razorpay

class RazorpayTurboLinkedTpvRefresh(
    private val turbo: RazorpayTurbo
): () -> Unit {
    override fun invoke() {
        turbo.getTPVUpiAccounts()
    }
}
