/*
 * Delivers a Mandates object to the callback. The end analytics event is logged first; a failure's
 * reason is passed on as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class MandatesResponseHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Mandates>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> {
                callback.onFailure(result.reason as Error)
            }
            is SuccessResult -> {
                val gson = Gson()
                // Gson reads the serialised JSONObject and fills Mandates by field name, so it
                // follows that class's fields. A new Gson is built for each response.
                val mandateData = gson.fromJson((result.value as JSONObject).toString(), Mandates::class.java)
                callback.onSuccess(mandateData)
            }
        }
    }
}
