/*
 * Hands each error as it is to turbo.upiTurboLinkAccountResultListener.onError.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class TpvLinkResultErrorHandler(private val turbo: RazorpayTurbo) : (Error) -> Unit {
    override fun invoke(error: Error) {
        turbo.upiTurboLinkAccountResultListener.onError(error)
    }
}
