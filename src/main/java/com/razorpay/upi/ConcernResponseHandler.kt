/*
 * Maps a network result onto a Concern for the callback. The end analytics event is logged first;
 * a failure forwards its reason as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class ConcernResponseHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Concern>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                // On success the JSONObject is serialised to a string and Gson fills Concern by
                // field name, using a fresh Gson for each call.
                val cbConcern = gson.fromJson((result.value as JSONObject).toString(), Concern::class.java)
                callback.onSuccess(cbConcern)
            }
        }
    }
}
