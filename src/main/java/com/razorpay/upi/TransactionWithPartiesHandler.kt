/*
 * Rebuilds a Transaction from a server response while keeping the parties of the transaction that
 * was requested. The end analytics event is logged first, and a failure's reason is forwarded as
 * an Error.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class TransactionWithPartiesHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Transaction>,
    private val originalTransaction: Transaction,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                // Transaction.toObject is given the response JSON along with the original
                // transaction's payee, payer and bankAccount. This differs from Gson mapping:
                // those three values come from originalTransaction rather than only from the
                // response.
                callback.onSuccess(
                    Transaction.toObject(
                        result.value as JSONObject,
                        originalTransaction.payee,
                        originalTransaction.payer,
                        originalTransaction.bankAccount,
                    ),
                )
            }
        }
    }
}
