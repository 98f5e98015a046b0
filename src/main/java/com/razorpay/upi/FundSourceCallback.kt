/*
 * Adapts the core SDK's callback to a ResponseCallback. Failures go through the bridge's
 * handleErrorWithRetry, with the result callback's onFailure as the final error handler. Successes
 * are cast to FundSource and passed on.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.network.base.CustomError

internal class FundSourceCallback(
    private val controller: RazorpayUpiBridge,
    private val activity: Activity,
    private val resultCallback: ResponseCallback
) : com.razorpay.upi.core.sdk.network.base.Callback<Any?> {
    override fun onFailure(error: CustomError) {
        controller.handleErrorWithRetry(error, activity, resultCallback::onFailure)
    }

    override fun onSuccess(data: Any?) {
        val fundSource = data as FundSource
        resultCallback.onSuccess(fundSource)
    }
}
