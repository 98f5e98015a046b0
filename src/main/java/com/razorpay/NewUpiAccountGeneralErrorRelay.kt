/*
 * Builds a STATUS linkAction from the error, with no accounts, and passes it to
 * turbo.generalListener after casting it to UpiTurboLinkAccountListener. The cast throws if the
 * listener has another type.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class NewUpiAccountGeneralErrorRelay(private val turbo: RazorpayTurbo) : (Error) -> Unit {
    override fun invoke(error: Error) {
        val linkAction = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.STATUS,
            null,
            error,
            turbo
        )
        (turbo.generalListener as UpiTurboLinkAccountListener).let {
            it.onResponse(linkAction)
        }
    }
}
