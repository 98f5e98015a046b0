/*
 * When invoked, restarts linking a new UPI account by calling turbo.linkNewUpiAccount.
 */
package com.razorpay

internal class NewUpiAccountRetryRelay(private val turbo: RazorpayTurbo) : () -> Unit {
    override fun invoke() {
        turbo.linkNewUpiAccount()
    }
}
