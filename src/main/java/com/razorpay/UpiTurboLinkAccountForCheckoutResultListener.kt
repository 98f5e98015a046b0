package com.razorpay

import com.razorpay.upi.Error

/** The outcome of linking from the checkout: the response for the checkout, or the error. */
interface UpiTurboLinkAccountForCheckoutResultListener {
    fun onSuccess(response: Any?)

    fun onError(error: Error?)
}
