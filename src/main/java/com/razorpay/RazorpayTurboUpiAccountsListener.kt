/*
 * Passes the linked UPI account result or error directly to the turbo's upiTurboResultListener,
 * without analytics or caching.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

class RazorpayTurboUpiAccountsListener(private val turbo: RazorpayTurbo): RazorpayTurboHelper.HelperListener<List<UpiAccount>> {
    override fun onFailure(error: Error) {
        turbo.upiTurboResultListener.onError(error)
    }

    override fun onSuccess(accList: List<UpiAccount>) {
        turbo.upiTurboResultListener.onSuccess(accList)
    }
}
