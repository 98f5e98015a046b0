/*
 * Another error callback that does nothing with the error passed in.
 */
package com.razorpay

import com.razorpay.upi.Error

internal object RazorpayTurboCallMethod2 : (Error) -> Unit {
    override fun invoke(it: Error) {
    }
}
