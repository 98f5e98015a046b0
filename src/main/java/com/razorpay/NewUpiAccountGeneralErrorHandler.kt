/*
 * Wraps an error in a STATUS linkAction with no accounts and delivers it to turbo.generalListener.
 * A listener of any other type makes the cast throw.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class NewUpiAccountGeneralErrorHandler(
    private val turbo: RazorpayTurbo
) : (Error) -> Unit {
    override fun invoke(error: Error) {
        val linkAction = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.STATUS,
            null,
            error,
            turbo
        )
        (turbo.generalListener as UpiTurboLinkAccountListener).onResponse(linkAction)
    }
}
