/*
 * Turns a network result into a VpaList callback answer, ending the analytics flow first on either
 * path.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

class VpaListFetchHandler(
    private val flow: AnalyticEventFlow,
    private val callback: Callback<VpaList>
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(networkErrorResult: NetworkResult<*, *>) {
        flow.logEvent(AnalyticsEventAction.end)
        when (networkErrorResult) {
            is FailureResult -> {
                // The failure reason is cast to Error; any other reason type makes the cast throw.
                callback.onFailure(networkErrorResult.reason as Error)
            }

            is SuccessResult -> {
                // The JSONObject is written to text and parsed by Gson into VpaList, and only its
                // vpas go into the new VpaList passed on. A value that is not a JSONObject makes
                // the cast throw.
                val list = Gson().fromJson(
                    (networkErrorResult.value as JSONObject).toString(),
                    VpaList::class.java
                )
                callback.onSuccess(VpaList(list.vpas))
            }
        }
    }
}
