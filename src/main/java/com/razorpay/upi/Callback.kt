package com.razorpay.upi

/**
 * Result of an SDK call: onSuccess with its result, or onFailure with the SDK Error.
 */
interface Callback<T> {
    fun onSuccess(result: T)

    fun onFailure(error: Error)
}
