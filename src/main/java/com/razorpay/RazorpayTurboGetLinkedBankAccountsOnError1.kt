/*
 * Error callback that hands each error it gets to the listener's onError.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class RazorpayTurboGetLinkedBankAccountsOnError1(private val listener: UpiTurboResultListener) : (Error) -> Unit {
    override fun invoke(error: Error) {
        listener.onError(error)
    }
}
