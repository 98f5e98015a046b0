/*
 * Reports whether a VPA is available by mapping the response onto VpaAvailability. The end
 * analytics event is logged first; a failure passes its reason to the callback as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class VpaAvailabilityHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<VpaAvailability>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                // Gson fills VpaAvailability by field name from the serialised JSONObject, using a
                // fresh Gson for each response.
                val vpaAvailability = gson.fromJson((result.value as JSONObject).toString(), VpaAvailability::class.java)
                callback.onSuccess(vpaAvailability)
            }
        }
    }
}
