package com.razorpay

import com.razorpay.upi.Error

/** Answers a call made with a PayRequest (user consent with fees, payment). */
abstract class PayRequestListener<T> {
    abstract fun onError(error: Error)
    abstract fun onSuccess(data: T)
}
