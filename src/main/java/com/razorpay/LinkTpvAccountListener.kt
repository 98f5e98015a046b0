/*
 * Passes the helper's TPV link result to turbo.upiTurboLinkAccountResultListener: on success, the
 * accountsList entry cast to List<UpiAccount>, and on failure, the error.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount
import java.util.HashMap

internal class LinkTpvAccountListener(private val turbo: RazorpayTurbo) : RazorpayTurboHelper.HelperListener<HashMap<String, Any>> {
    override fun onFailure(error: Error) {
        turbo.upiTurboLinkAccountResultListener.onError(error)
    }

    override fun onSuccess(result: HashMap<String, Any>) {
        @Suppress("UNCHECKED_CAST")
        turbo.upiTurboLinkAccountResultListener.onSuccess(result["accountsList"] as List<UpiAccount>)
    }

}
