/*
 * Delivers a single Beneficiary to the callback. The end analytics event is logged for every
 * result; a failure's reason is passed on as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class BeneficiaryResponseHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Beneficiary>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                // The JSONObject is turned back into text so that Gson can map it onto Beneficiary
                // by field name. A new Gson is built for each response.
                val beneficiary = gson.fromJson((result.value as JSONObject).toString(), Beneficiary::class.java)
                callback.onSuccess(beneficiary)
            }
        }
    }
}
