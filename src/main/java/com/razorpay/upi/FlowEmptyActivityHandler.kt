/*
 * Ends a registration-style flow: after logging the end event, a failure's reason goes straight to
 * onFailure. A successful JSON response is handed, with the wrapper and activity, to
 * WrapperGeneric.handleRegistrationResponse.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowEmptyActivityHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Empty>, private val generic: WrapperGeneric, private val activity: Activity) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            // This handler never calls onSuccess itself; the callback is passed along with the
            // response.
            WrapperGeneric.handleRegistrationResponse(generic, callback, result.value as JSONObject, activity)
        }
    }
}
