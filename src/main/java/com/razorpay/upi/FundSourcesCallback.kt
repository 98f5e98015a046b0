/*
 * Bridges the network layer's untyped Callback to the fund sources handler: success data is cast
 * to GetFundSourcesResponse and forwarded, and failures go to the bridge's retry handling.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError

class FundSourcesCallback(
    private val handler: RazorpayUpiBridge,
    private val activity: Activity,
    callback: Callbacks.FundSourcesSuccessHandler
) : Callback {
    private val callback: ResultCallback

    init {
        this.callback = callback
    }

    override fun onSuccess(data: Any) {
        val response = data as GetFundSourcesResponse
        callback.onSuccess(response)
    }

    override fun onFailure(customError: CustomError) {
        // Passes the handler's onFailure as a reference instead of calling it directly.
        RazorpayUpiBridge.handleErrorWithRetry(
            handler,
            customError,
            activity,
            callback::onFailure
        )
    }
}
