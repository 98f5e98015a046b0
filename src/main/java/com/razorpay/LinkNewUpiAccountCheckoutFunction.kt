/*
 * Function object that runs turbo's new-UPI-account checkout linking when invoked.
 */
package com.razorpay

internal class LinkNewUpiAccountCheckoutFunction(private val turbo: RazorpayTurbo) : () -> Unit {
    override fun invoke() {
        turbo.linkNewUpiAccountCheckout()
    }
}
