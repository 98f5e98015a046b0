package com.razorpay

import com.razorpay.upi.Error

/** The linked accounts that match the order's TPV bank account, or the error. */
interface UpiTurboTpvResultListener {
    fun onSuccess(accounts: Any?)

    fun onError(error: Error)
}
