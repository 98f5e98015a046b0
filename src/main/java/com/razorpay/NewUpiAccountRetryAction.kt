/*
 * Retries by starting turbo.linkNewUpiAccount again each time it is invoked.
 */
package com.razorpay

internal class NewUpiAccountRetryAction(private val turbo: RazorpayTurbo) : () -> Unit {
    override fun invoke() {
        turbo.linkNewUpiAccount()
    }
}
