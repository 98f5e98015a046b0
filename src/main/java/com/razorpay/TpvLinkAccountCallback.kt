package com.razorpay

import com.razorpay.upi.Callback
import com.razorpay.upi.Error

class TpvLinkAccountCallback(private val turbo: RazorpayTurbo) : Callback<Any> {
    override fun onFailure(error: Error) {
        // The TPV listener may not have been set yet; fall back to the result listener then
        val tpvListener = try {
            turbo.upiTurboTpvLinkAccountListener
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (tpvListener != null) {
            tpvListener.onResponse(
                RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, turbo)
            )
        } else {
            turbo.upiTurboLinkAccountResultListener.onError(error)
        }
    }

    /**
     * The response value is ignored; success only moves on to linkTPVAccount.
     */
    override fun onSuccess(response: Any) {
        turbo.linkTPVAccount()
    }
}
