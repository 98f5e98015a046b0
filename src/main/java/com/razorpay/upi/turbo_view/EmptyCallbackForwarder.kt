/*
 * Passes each failure and success unchanged to the wrapped Callback<Empty>, so a nested
 * getPreference call reports straight to the caller's callback.
 */
package com.razorpay.upi.turbo_view

import com.razorpay.upi.Callback
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

internal class EmptyCallbackForwarder(private val callback: Callback<Empty>) : Callback<Empty> {
    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }

    override fun onSuccess(response: Empty) {
        callback.onSuccess(response)
    }
}
