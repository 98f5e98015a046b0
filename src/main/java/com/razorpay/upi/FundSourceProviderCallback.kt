/*
 * Adapts the network layer's untyped Callback to the fund source provider handler: a success is
 * cast to FundSourceProviderResponse and forwarded, while a failure goes through the bridge's
 * retry-aware error handling.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal.FundSourceProviderResponse
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError

class FundSourceProviderCallback(
    private val handler: RazorpayUpiBridge,
    private val activity: Activity,
    callback: Callbacks.FundSourceProviderSuccessHandler
) : Callback {
    private val callback: ResultCallback

    init {
        this.callback = callback
    }

    override fun onSuccess(data: Any) {
        val response = data as FundSourceProviderResponse
        callback.onSuccess(response)
    }

    override fun onFailure(customError: CustomError) {
        // The handler's onFailure is passed as a function reference for the bridge to invoke.
        RazorpayUpiBridge.handleErrorWithRetry(
            handler,
            customError,
            activity,
            callback::onFailure
        )
    }
}
