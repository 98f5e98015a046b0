/*
 * Maps a network result onto a Transactions callback through Gson, without logging any analytics
 * event; a failure forwards its reason as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class TransactionsGsonHandler(private val callback: Callback<Transactions>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            // Only the parsed transactions field is kept, then wrapped in a fresh Transactions.
            val data = Gson().fromJson((result.value as JSONObject).toString(), Transactions::class.java).transactions

            callback.onSuccess(Transactions(data))
        }
    }
}
