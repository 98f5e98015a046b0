/*
 * Function object that, when invoked, asks the turbo to preload the linked UPI accounts for
 * checkout.
 */
package com.razorpay

class PreloadUpiAccountsAction(private val turbo: RazorpayTurbo) :()->Unit {
    override fun invoke() {
        turbo.preloadUpiAccountsCheckout()
    }
}
