/*
 * Error callback that forwards the given error unchanged to the onError of the turbo's prefetch
 * result listener.
 */
package com.razorpay

import com.razorpay.upi.Error

class PrefetchNewAccountErrorHandler(private val turbo: RazorpayTurbo): (Error) -> Unit {
    override fun invoke(error: Error) {
        turbo.prefetchLinkAccountsResultListener.onError(error)
    }
}
