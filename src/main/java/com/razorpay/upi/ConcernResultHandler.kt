/*
 * Maps a network result onto the Concern callback after logging an end event: a failure forwards
 * its reason, and a success is parsed with Gson.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class ConcernResultHandler(
    private val flow: AnalyticEventFlow,
    private val callback: Callback<Concern>,
):(Any?)->Unit{
    override fun invoke(data: Any?) {
        val data = data as NetworkResult<*, *>
        flow.logEvent(AnalyticsEventAction.end)
        if (data is FailureResult) {
            callback.onFailure(data.reason as Error)
        } else if (data is SuccessResult) {
            // The JSON object is turned back into a string so Gson can map it onto Concern.
            val concern = Gson().fromJson((data.value as JSONObject).toString(),Concern::class.java)
            callback.onSuccess(concern)
        }
    }
}
