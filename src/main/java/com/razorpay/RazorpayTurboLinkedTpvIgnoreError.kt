/*
 * A shared error handler that takes an Error and discards it without reporting it.
 */
package com.razorpay

import com.razorpay.upi.Error

object RazorpayTurboLinkedTpvIgnoreError: (Error) -> Unit {
    override fun invoke(error: Error) {

    }
}
