/*
 * Adapts a NetworkResult into Callback<Beneficiary> calls, logging the analytics end event before
 * either outcome.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

class BeneficiaryResultHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Beneficiary>
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> {
                callback.onFailure(result.reason as Error)
            }
            is SuccessResult -> {
                // The JSONObject is turned back into a string and parsed by Gson into Beneficiary,
                // so its keys must match that class's fields.
                val jsonObject = Gson().fromJson((result.value as JSONObject).toString(), Beneficiary::class.java)
                callback.onSuccess(jsonObject)
            }
        }
    }
}
