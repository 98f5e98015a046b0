/*
 * Wraps an error in a STATUS linkAction with no accounts and sends it to
 * turbo.upiTurboTpvLinkAccountListener.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class TpvLinkGeneralErrorHandler(private val turbo: RazorpayTurbo) : (Error) -> Unit {
    override fun invoke(error: Error) {
        val linkAction = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, turbo)
        turbo.upiTurboTpvLinkAccountListener
            .onResponse(linkAction)
    }
}
