/*
 * Adapts a ResultCallback to a Callback<Empty>: errors must be CustomError instances and are
 * mapped through ModelMappers.toError, while any success result is dropped in favour of Empty.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.network.base.CustomError

class ResultCallbackAdapter (private val callback: Callback<Empty>): ErrorCallback.ResultCallback {
    override fun onError(error: Any?) {
        error as CustomError
        callback.onFailure(ModelMappers.toError(error))
    }

    override fun onSuccess(result: Any?) {
        callback.onSuccess(Empty())
    }

}
