/*
 * Turns a network result into a Beneficiaries object for the caller's callback. It logs the end
 * analytics event first, then passes a failure's reason on as an Error, or turns a success's
 * JSONObject into text that Gson maps onto Beneficiaries by field name.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class BeneficiariesResponseHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Beneficiaries>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        // The end event is logged before either branch, so it is recorded whether the request
        // succeeded or failed.
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                val beneficiaries = gson.fromJson((result.value as JSONObject).toString(), Beneficiaries::class.java)
                callback.onSuccess(beneficiaries)
            }
        }
    }
}
