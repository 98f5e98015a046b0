package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

/** The outcome of linking with the SDK's own screens: the accounts linked, or the error. */
interface UpiTurboLinkAccountResultListener {
    fun onSuccess(accountList: List<UpiAccount>)

    fun onError(error: Error)
}
