/*
 * Adapts the UPI SDK callback for TPV linking: success goes on to
 * turbo.linkNewTpvUpiAccountsForCheckout, and failure goes to the TPV listener if set, otherwise
 * to the link-account result listener.
 */
package com.razorpay

import com.razorpay.upi.Callback
import com.razorpay.upi.Error

internal class LinkNewTpvUpiAccountCallback(private val turbo: RazorpayTurbo) : Callback<Any> {

    override fun onSuccess(result: Any) {
        turbo.linkNewTpvUpiAccountsForCheckout()
    }

    override fun onFailure(error: Error) {
        // The TPV listener is lateinit and may not have been set yet
        val tpvListener = try {
            turbo.upiTurboTpvLinkAccountListener
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (tpvListener != null) {
            // The error is delivered as a STATUS link action.
            tpvListener.onResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, turbo))
        } else {
            turbo.upiTurboLinkAccountResultListener.onError(error)
        }
    }
}
