/*
 * Connects a helper step that returns no data to the checkout payment flow. On success it
 * continues with checkForCFBAndProceed, using the same payload and callback. Any failure becomes a
 * generic payment error with code 5 and a fixed message, and the error's own details are ignored.
 */
package com.razorpay

import com.razorpay.BaseUtils.getGenericPaymentErrorResponse
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

class ProcessPaymentListener(
    private val rzpInternalCallback: RzpInternalCallback,
    private val turbo: RazorpayTurbo,
    private val payload:HashMap<String,Any>
) : RazorpayTurboHelper.HelperListener<Empty> {
    override fun onFailure(data: Error) {
        rzpInternalCallback.onPaymentError(
            5,
            getGenericPaymentErrorResponse("Payload must contain upiAccount object.")
        )
    }

    override fun onSuccess(data: Empty) {
        turbo.checkForCFBAndProceed(payload, rzpInternalCallback)
    }
}
