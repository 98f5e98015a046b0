/*
 * Error callback that wraps the error in a STATUS link action with no account data and sends it to
 * the general listener, which must be a prefetch-link listener or the cast throws.
 */
package com.razorpay

import com.razorpay.RazorpayTurboUtil.linkAction
import com.razorpay.upi.Error

class PrefetchNewAccountStatusHandler(private val turbo: RazorpayTurbo): (Error) -> Unit {
    override fun invoke(error: Error) {
        val linkAction = linkAction(UpiTurboLinkAction.STATUS, null, error, turbo)
        (turbo.generalListener as UpiTurboPrefetchLinkAccountsListener).onResponse(linkAction)
    }
}
