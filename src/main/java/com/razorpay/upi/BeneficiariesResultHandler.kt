/*
 * Turns a network result into a Beneficiaries callback after logging the flow's end event: a
 * failure's reason goes on as an Error, and a success's JSONObject is mapped by Gson onto
 * Beneficiaries.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class BeneficiariesResultHandler(
    private val flow: AnalyticEventFlow,
    val callback: Callback<Beneficiaries>
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // A null or non-NetworkResult argument makes this cast throw before the end event is
        // logged.
        val networkResult = p1 as NetworkResult<*, *>
        flow.logEvent(AnalyticsEventAction.end)
        when (networkResult) {
            is FailureResult<*> -> {
                callback.onFailure(networkResult.reason as Error)
            }

            is SuccessResult<*> -> {
                val res: Beneficiaries = Gson().fromJson(
                    (networkResult.value as JSONObject).toString(),
                    Beneficiaries::class.java
                )
                callback.onSuccess(res)
            }
        }
    }
}
