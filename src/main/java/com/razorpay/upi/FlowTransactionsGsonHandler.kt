/*
 * Parses a transactions response with Gson and returns it through the callback. The end event is
 * logged before the outcome is checked; failures forward their reason.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowTransactionsGsonHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Transactions>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            // Only the transactions field of the parsed object is kept and wrapped again in a new
            // Transactions.
            val data = Gson().fromJson((result.value as JSONObject).toString(), Transactions::class.java).transactions

            callback.onSuccess(Transactions(data))
        }
    }
}
