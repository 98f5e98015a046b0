/*
 * Turns a JSON list of transactions into a Transactions callback. After logging the end event, a
 * failure's reason goes to onFailure; on success each element of the items array is converted with
 * Transaction.toObjectWithConcern and collected in order.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowTransactionsListHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Transactions>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            val data = result.value as JSONObject

            // A response without an items array makes getJSONArray throw JSONException, so no
            // callback runs.
            val transactionArray = data.getJSONArray("items")
            val transactions = ArrayList<Transaction>()

            // For an array of length 3, positions 0, 1 and 2 produce three Transactions in the
            // same order; an empty array yields an empty list.
            for (position in 0 until transactionArray.length()) {
                val item = transactionArray.getJSONObject(position)
                val transaction = Transaction.toObjectWithConcern(item)
                transactions.add(transaction)
            }

            // This local shadows the result parameter.
            val result = Transactions(transactions)

            callback.onSuccess(result)
        }
    }
}
