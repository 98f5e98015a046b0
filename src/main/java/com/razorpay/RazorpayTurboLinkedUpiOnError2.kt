/*
 * An error callback that passes each Error unchanged to the onError method of the held
 * UpiTurboResultListener.
 */
package com.razorpay

import com.razorpay.upi.Error

class RazorpayTurboLinkedUpiOnError2(
    private val listener: UpiTurboResultListener
): (Error) -> Unit {
    override fun invoke(error: Error) {
       listener.onError(error)
    }
}
