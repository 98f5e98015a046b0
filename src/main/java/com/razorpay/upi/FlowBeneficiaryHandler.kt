/*
 * Adapts a network result into a Beneficiary callback: the flow's end event is logged first, then
 * a failure's reason goes to onFailure and a success's JSON is mapped by Gson.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowBeneficiaryHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Beneficiary>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        // An argument that is not a NetworkResult throws ClassCastException here, so no end event
        // and no callback.
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            val data = Gson().fromJson((result.value as JSONObject).toString(), Beneficiary::class.java)

            callback.onSuccess(data)
        }
    }
}
