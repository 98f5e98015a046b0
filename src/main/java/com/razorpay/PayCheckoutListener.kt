/*
 * Turns the outcome of a checkout UPI payment into JSON strings for the internal callback. Both
 * paths first log an analytics event, then build an object with provider UPI_TURBO and action PAY.
 * A failure carries an error block with reason, code, description and status FAILED. A success
 * carries a payload with the transaction id and status success.
 */
package com.razorpay

import com.razorpay.AnalyticsEvent.CHECKOUT_PROCESS_PAYMENT_FAILURE
import com.razorpay.AnalyticsEvent.CHECKOUT_PROCESS_PAYMENT_SUCCESS
import com.razorpay.RazorpayTurboUtil.getAnalyticsEventPayload
import com.razorpay.upi.Error
import com.razorpay.upi.Transaction
import org.json.JSONObject

class PayCheckoutListener(
    private val rzpInternalCallback: RzpInternalCallback
) : RazorpayTurboHelper.HelperListener<Transaction> {

    override fun onFailure(data: Error) {
        AnalyticsUtil.trackEvent(
            CHECKOUT_PROCESS_PAYMENT_FAILURE,
            getAnalyticsEventPayload(data)
        )
        // Each error field passes through JSONObject.quote, so quotes or backslashes in the text
        // are escaped, and a null field becomes the text "null" by way of toString().
        val errorJson: JSONObject = JSONObject(
            """
                    {
                        "provider":"UPI_TURBO",
                        "action":"PAY",
                        "data":{
                            "error":{
                                "reason":${JSONObject.quote(data.errorReason.toString())},
                                "code":${JSONObject.quote(data.errorCode.toString())},
                                "description":${JSONObject.quote(data.errorDescription.toString())},
                                "status":"FAILED"
                            }
                        }
                    }
                """.trimIndent()
        )
        // Failures here are reported with code 0, while the turbo-flow listeners use 5.
        rzpInternalCallback.onPaymentError(
            0,
            errorJson.toString()
        )
    }

    override fun onSuccess(data: Transaction) {
        AnalyticsUtil.trackEvent(
            CHECKOUT_PROCESS_PAYMENT_SUCCESS,
            getAnalyticsEventPayload(data)
        )
        // Only the outer fields are set with put; the nested data object is parsed from the text
        // template below.
        val responseJson: JSONObject = JSONObject()
        responseJson.put("provider", "UPI_TURBO")
        responseJson.put("action", "PAY")
        responseJson.put(
            "data", JSONObject(
                """
                    {
                        "payload":{
                            "payment_id":${data.id},
                            "status":"success"
                        }
                    }
                """.trimIndent()
            )
        )

        rzpInternalCallback.onPaymentSuccess(
            responseJson.toString()
        )
    }
}
