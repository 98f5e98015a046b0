package com.razorpay

import com.razorpay.upi.Error

/** The outcome of setting a UPI PIN with the SDK's screens. */
interface UpiTurboSetPinResultListener {
    fun onSuccess()

    fun onError(error: Error?)
}
