/*
 * Activity callback that sets UPI state to INITIAL and reports an Empty success, but only when a
 * non-null token was supplied.
 */
package com.razorpay.upi

import android.app.Activity

class UpiInitAction(
    inst: UpiSdkWrapper,
    val token: String?,
    callback: RazorpayUpi.SdkInitCallback,
    activity: Activity
) : Callbacks.ActivityCallback {

    val inst = inst

    override fun onComplete() {
        if (token != null) {
            WrapperGeneric.setUpiState(UpiState.INITIAL)
            callback.onSuccess(Empty())
        }
    }

    val callback: Callback<Empty> = callback
}
