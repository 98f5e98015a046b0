package com.razorpay.upi

/** The result of a call into the UPI library: the data, or the library's error. */
interface ResponseCallback {
    fun onSuccess(data: Any?)

    fun onError(data: Any?)
}
