/*
 * Forwards SDK init results to the two given lambdas, with no analytics and no change to turbo
 * state.
 */
package com.razorpay

import com.razorpay.upi.Empty
import com.razorpay.upi.Error

class TurboSdkInitUiListener(
    private val onErrorForUI: (upiError: Error) -> Unit,
    private val onSuccessCallback: () -> Unit
) : RazorpayTurboHelper.HelperListener<Empty> {
    override fun onFailure(error: Error) {
        onErrorForUI(error)
    }

    override fun onSuccess(response: Empty) {
        onSuccessCallback()
    }
}
