/*
 * Handles the server's response to a payment-creation request and continues with the on-device
 * payment. A failure result forwards its Error straight to the Transaction callback. A success
 * result has its payment id, merchant VPA and NPCI transaction id read from the JSON, and these
 * are passed with the original PayRequest to UpiRepository.startPayment. A JSON body missing those
 * fields is reported as RESPONSE_PARSE_ERROR.
 */
package com.razorpay.upi

import android.app.Activity

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult

import org.json.JSONException
import org.json.JSONObject

class TransactionResultHandler2(
    private val callback: Callback<Transaction>,
    private val paymentHandler: UpiRepository,
    private val payRequest: PayRequest,
    private val activity: Activity
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        p1 as NetworkResult<*, *>
        if (p1 is FailureResult<*>) {
            callback.onFailure(p1.reason as Error)
        } else if (p1 is SuccessResult<*>) {
            try {
                // Drops the first four characters of payment_id, for example "abcdXYZ" becomes
                // "XYZ".
                val payment_id: String = (p1.value as JSONObject).getString("payment_id").substring(4)
                val merchant_vpa: String = (p1.value as JSONObject).getJSONObject("data").getString("vpa")
                val npci_txn_id:String = (p1.value as JSONObject).getJSONObject("data").getString("npci_txn_id")
                paymentHandler.startPayment(payRequest,payment_id,npci_txn_id,merchant_vpa,callback, activity)
            } catch (e: JSONException) {
                // getString and getJSONObject throw JSONException for a missing key or wrong type,
                // and that ends here instead of starting the payment.
                ErrorNotifier.notifyFailure(
                    "RESPONSE_PARSE_ERROR",
                    "Received invalid response. Please try again later.",
                    true,
                    callback
                )
            }
        }
    }
}
