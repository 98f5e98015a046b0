/*
 * Generic result listener: onSuccess delivers a T, and onFailure delivers a CustomError.
 */
package com.razorpay.upi.core.sdk.network.base

interface Callback<T> {

    fun onSuccess(result: T)

    fun onFailure(error: CustomError)
}
