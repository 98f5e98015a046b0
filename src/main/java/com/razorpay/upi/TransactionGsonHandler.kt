/*
 * Maps a network result onto a Transaction callback through Gson. Unlike the Flow handlers, it
 * holds no analytics flow and logs no end event.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class TransactionGsonHandler(private val callback: Callback<Transaction>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        // Neither branch runs for other NetworkResult types, so no callback is called.
        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            val data = Gson().fromJson((result.value as JSONObject).toString(), Transaction::class.java)

            callback.onSuccess(data)
        }
    }
}
