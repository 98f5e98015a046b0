/*
 * Adapts the core register call to a DeviceRegistrationCallback. A successful RegisterResponse is
 * passed through unchanged, and a CustomError goes to the bridge's retry handler, with onError as
 * the failure target.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.identity.model.RegisterResponse
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError

class RegisterCallback(
    private val controller: RazorpayUpiBridge,
    private val activity: Activity,
    private val callback: DeviceRegistrationCallback,
) : Callback<RegisterResponse> {
    override fun onFailure(error: CustomError) {
        RazorpayUpiBridge.handleErrorWithRetry(controller, error, activity, callback::onError)
    }

    override fun onSuccess(result: RegisterResponse) {
        callback.onSuccess(result)
    }
}
