/*
 * Adapts a helper listener to a CFBDisplayModel Callback, passing each success or failure
 * unchanged to the wrapped callback.
 */
package com.razorpay

import com.razorpay.upi.CFBDisplayModel
import com.razorpay.upi.Callback
import com.razorpay.upi.Error

class RazorpayTurboUserConsentListener(private val callback: Callback<CFBDisplayModel>): RazorpayTurboHelper.HelperListener<CFBDisplayModel> {
    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }

    override fun onSuccess(`object`: CFBDisplayModel) {
        callback.onSuccess(`object`)
    }
}
