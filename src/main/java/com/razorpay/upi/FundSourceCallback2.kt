/*
 * Adapts an SDK Callback that yields a FundSource to a ResponseCallback, passing the fund source
 * straight to onSuccess.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError

class FundSourceCallback2(
    val networkHelper: RazorpayUpiBridge,
    private val activity: Activity,
    private val callback: Callbacks.ResponseCallback
) : Callback<FundSource> {

    override fun onSuccess(result: FundSource) {
        callback.onSuccess(result)
    }

    override fun onFailure(error: CustomError) {
        // Errors are handed to handleErrorWithRetry, with callback::onFailure passed for it to
        // call.
        networkHelper.handleErrorWithRetry(error, activity, callback::onFailure)
    }
}
