package com.razorpay

import com.razorpay.upi.Error

/** The outcome of linking the order's TPV account from the checkout. */
interface UpiTurboLinkTPVAccountForCheckoutResultListener {
    fun onResponse(response: Any?)

    fun onError(error: Error?)
}
