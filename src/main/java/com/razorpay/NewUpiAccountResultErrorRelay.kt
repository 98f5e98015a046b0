/*
 * Passes each error straight to the link-account result listener's onError and adds nothing of its
 * own.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class NewUpiAccountResultErrorRelay(private val turbo: RazorpayTurbo) : (Error) -> Unit {
    override fun invoke(error: Error) {
        turbo.upiTurboLinkAccountResultListener.onError(error)
    }
}
