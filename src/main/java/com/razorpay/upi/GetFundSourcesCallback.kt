/*
 * Adapts the network layer's untyped Callback to the GetFundSourcesSuccessHandler: a success
 * becomes a GetFundSourcesResponse for the handler, and a failure is routed through the bridge's
 * retry handling.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError

class GetFundSourcesCallback(
    private val handler: RazorpayUpiBridge,
    private val activity: Activity,
    callback: Callbacks.GetFundSourcesSuccessHandler
) : Callback {
    /**
     * Stored as ResultCallback, so only its onSuccess and onFailure are used here.
     */
    private val callback: ResultCallback

    init {
        this.callback = callback
    }

    override fun onSuccess(data: Any) {
        val response = data as GetFundSourcesResponse
        callback.onSuccess(response)
    }

    override fun onFailure(customError: CustomError) {
        RazorpayUpiBridge.handleErrorWithRetry(
            handler,
            customError,
            activity,
            callback::onFailure
        )
    }
}
