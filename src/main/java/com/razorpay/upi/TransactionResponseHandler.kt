/*
 * Converts a network result into a Transaction for the callback. The end analytics event is logged
 * first; a failure's reason is passed on as an Error, and a success's JSONObject is mapped by Gson
 * onto Transaction by field name.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class TransactionResponseHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Transaction>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                val gson = Gson()
                // The JSONObject is serialised to a string for Gson, and a new Gson is built for
                // each call.
                val transactionData = gson.fromJson((result.value as JSONObject).toString(), Transaction::class.java)
                callback.onSuccess(transactionData)
            }
        }
    }
}
