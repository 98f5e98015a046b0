/*
 * Maps a network result onto a Mandate callback. The flow's end event is logged first; a failure
 * forwards its reason as an Error, and a success's JSONObject is serialized to a string and parsed
 * by Gson.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowMandateHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Mandate>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        // A reason that is not a com.razorpay.upi.Error throws ClassCastException.
        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            val data = Gson().fromJson((result.value as JSONObject).toString(), Mandate::class.java)
            callback.onSuccess(data)
        }
    }
}
