/*
 * Reports a success that carries no data. The end analytics event is logged first; a failure's
 * reason goes to the callback as an Error. A success reports Empty only when the response's
 * success flag is true.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class EmptySuccessHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Empty>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val jsonObject = result.value as JSONObject
                // org.json getBoolean throws a JSONException if success is absent or not a
                // boolean.
                if (jsonObject.getBoolean("success")) {
                    callback.onSuccess(Empty())
                } else {
                    // A response whose success flag is false is turned into a failure carrying the
                    // default error code and description.
                    callback.onFailure(Error(Error.default.errorCode, Error.default.errorDescription))
                }
            }
        }
    }
}
