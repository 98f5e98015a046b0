/*
 * Adapts an SDK Callback with an Empty result to a ResponseCallback, forwarding success unchanged.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty

class EmptyResultCallback(
    val networkHelper: RazorpayUpiBridge,
    private val activity: Activity,
    private val callback: Callbacks.ResponseCallback
) : Callback<Empty> {

    override fun onSuccess(result: Empty) {
        callback.onSuccess(result)
    }

    override fun onFailure(error: CustomError) {
        // Errors go through handleErrorWithRetry along with the activity, which receives
        // callback::onFailure as its failure sink.
        networkHelper.handleErrorWithRetry(error, activity, callback::onFailure)
    }
}
