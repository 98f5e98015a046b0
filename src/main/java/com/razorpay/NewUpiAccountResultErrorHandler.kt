/*
 * Forwards each error unchanged to turbo.upiTurboLinkAccountResultListener.onError, with no
 * analytics or conversion.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class NewUpiAccountResultErrorHandler(
    private val turbo: RazorpayTurbo
) : (Error) -> Unit {
    override fun invoke(error: Error) {
        turbo.upiTurboLinkAccountResultListener.onError(error)
    }
}
