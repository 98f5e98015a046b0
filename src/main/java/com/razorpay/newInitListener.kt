package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

/** Answers init of the SDK with its screens. */
interface newInitListener : HelperListener<Empty> {
    fun onSuccess()
    fun onError(error: Error?)

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}
