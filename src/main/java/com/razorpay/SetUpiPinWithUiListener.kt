package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

/**
 * Passes helper results on to setPinResultListener, with failures going to its onError.
 */
class SetUpiPinWithUiListener(private val turbo: RazorpayTurbo) : RazorpayTurboHelper.HelperListener<UpiAccount> {

    override fun onSuccess(result: UpiAccount) {
        // Forward the result to the set-pin listener
        turbo.setPinResultListener.onSuccess(result)
    }

    override fun onFailure(error: Error) {
        // Forward the error to the set-pin listener
        turbo.setPinResultListener.onError(error)
    }
}
