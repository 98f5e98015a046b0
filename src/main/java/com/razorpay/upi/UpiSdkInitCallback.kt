package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.NetworkWrapper

/**
 * Ends [UpiSdkWrapper.initialize] once the bank's library is set up. An auth token stored by an
 * earlier registration is put back on the network layer, and the customer counts as registered
 * again; without one the customer starts from the initial state.
 */
class UpiSdkInitCallback(
    private val wrapper: UpiSdkWrapper,
    private val authToken: String?,
    private val callback: RazorpayUpi.InitializeCallback,
    private val activity: Activity
) : Callbacks.ResultCallback {

    override fun onSuccess(result: Any?) {
        if (authToken != null) {
            NetworkWrapper.setToken(authToken)
            if (WrapperGeneric.upiState != UpiState.ACTIVE) {
                WrapperGeneric.upiState = UpiState.REGISTERED
            }
        } else {
            WrapperGeneric.upiState = UpiState.INITIAL
        }
        callback.onSuccess(Empty())
    }

    override fun onFailure(error: Any?) {
        callback.onFailure(error as? Error ?: Error.default)
    }
}
