/*
 * Counts successful VPA deletions on a counter shared across several requests and reports success
 * once the count reaches expectedCount. Failures go through the bridge's retry handler.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.DeleteVPAResponse
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import kotlin.jvm.internal.Ref

class DeleteVpaCountingCallback(
    private val controller: RazorpayUpiBridge,
    private val activity: Activity,
    private val callback: FundSourceUpdateCallback,
    private val counter: Ref.IntRef,
    private val expectedCount: Int
) : Callback<DeleteVPAResponse> {

    override fun onFailure(error: CustomError) {
        RazorpayUpiBridge.handleErrorWithRetry(controller, error, activity, callback::onFailure)
    }

    override fun onSuccess(result: DeleteVPAResponse) {
        counter.element++
        if (counter.element == expectedCount) {
            callback.onSuccess(com.razorpay.upi.core.sdk.network.base.Empty())
        }
    }
}
