/*
 * Retries the TPV flow by calling turbo.linkNewTpvUpiAccount when invoked.
 */
package com.razorpay

internal class TpvLinkRetryAction(private val turbo: RazorpayTurbo) : () -> Unit {
    override fun invoke() {
        turbo.linkNewTpvUpiAccount()
    }
}
