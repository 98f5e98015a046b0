/*
 * An error callback that passes each Error unchanged to the onError method of the held
 * UpiTurboTpvResultListener.
 */
package com.razorpay

import com.razorpay.upi.Error

class RazorpayTurboLinkedTpvOnError(
    private val listener: UpiTurboTpvResultListener
): (Error) -> Unit {
    override fun invoke(error: Error) {
        listener.onError(error)
    }
}
