/*
 * Passes the Sims of a successful lookup on to onSimDetails as an untyped value, and a failure to
 * onError.
 */
package com.razorpay

import com.razorpay.upi.Callback
import com.razorpay.upi.Error
import com.razorpay.upi.Sims

/** Answers the SIM details. */
interface SimsListener : Callback<Sims> {
    fun onError(error: Error)
    fun onSimDetails(data: Any?)

    override fun onSuccess(result: Sims) = onSimDetails(result)
    override fun onFailure(error: Error) = onError(error)
}
