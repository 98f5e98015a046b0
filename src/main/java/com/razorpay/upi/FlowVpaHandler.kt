/*
 * Parses a Vpa from a network result, stores it in the shared WrapperGeneric.vpa and passes it to
 * the callback. The end event is logged before the outcome is checked.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowVpaHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Vpa>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            val data = Gson().fromJson((result.value as JSONObject).toString(), Vpa::class.java)

            // Stored before onSuccess, so code run from the callback already sees the new Vpa,
            // including the payer account read by the pay and collect handlers.
            WrapperGeneric.vpa = data

            callback.onSuccess(data)
        }
    }
}
