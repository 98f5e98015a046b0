/*
 * Turns a network result into a Mandate for the callback. The end analytics event is logged for
 * each result, and a failure's reason is forwarded as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class MandateResponseHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Mandate>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                // On success Gson maps the JSONObject's text onto Mandate by field name, using a
                // fresh Gson each time.
                val mandateData = gson.fromJson((result.value as JSONObject).toString(), Mandate::class.java)
                callback.onSuccess(mandateData)
            }
        }
    }
}
