/*
 * Completes VPA creation. It logs the end analytics event, forwards a failure's reason as an
 * Error, and on success maps the JSON onto Vpa with Gson, then marks the static UPI state ACTIVE.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class VpaCreateHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Vpa>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                val createdVpa = gson.fromJson((result.value as JSONObject).toString(), Vpa::class.java)
                // The state is set before onSuccess, so code running inside the callback already
                // sees ACTIVE; a failure leaves the state unchanged.
                WrapperGeneric.setUpiState(UpiState.ACTIVE)
                callback.onSuccess(createdVpa)
            }
        }
    }
}
