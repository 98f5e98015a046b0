package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.Payment

/**
 * Forwards a core SDK payment result to the response callback; failures are
 * passed on to RazorpayUpiBridge for handling.
 */
internal class PaymentCallbackAdapter(
    private val handler: RazorpayUpiBridge,
    private val activity: Activity,
    private val callback: Callbacks.ResponseCallback
) : Callback<Payment> {

    /**
     * The payment is forwarded unchanged.
     */
    override fun onSuccess(payment: Payment) {
        callback.onSuccess(payment)
    }

    override fun onFailure(error: CustomError) {
        // Failures never reach the callback directly; handleError receives a
        // PaymentFailureReference that ends in callback.onFailure.
        RazorpayUpiBridge.handleError(handler, error, activity, PaymentFailureReference(callback))
    }
}
