/*
 * Receives the UPI helper's result for a turbo payment started by PayResponseCallback, using the
 * server reply that created the payment. A failure is tracked and reported as a generic error with
 * code 5. A success is not reported directly but starts status polling.
 */
package com.razorpay

import com.razorpay.AnalyticsEvent.TURBO_PROCESS_PAYMENT_FAILURE
import com.razorpay.BaseUtils.getGenericPaymentErrorResponse
import com.razorpay.RazorpayTurboUtil.getAnalyticsEventPayload
import com.razorpay.RazorpayTurboUtil.markPaymentCancelled
import com.razorpay.RazorpayTurboUtil.pollForStatus
import com.razorpay.upi.Error
import com.razorpay.upi.Transaction
import org.json.JSONObject

class PayTransactionListener(
    private val apiResponse: JSONObject,
    private val turbo: RazorpayTurbo,
    private val rzpInternalCallback: RzpInternalCallback
) : RazorpayTurboHelper.HelperListener<Transaction> {

    override fun onFailure(data: Error) {
        AnalyticsUtil.trackEvent(
            TURBO_PROCESS_PAYMENT_FAILURE,
            getAnalyticsEventPayload(data)
        )
        val paymentId = apiResponse.getString("payment_id")

        // Only a user cancellation also marks the payment cancelled with the merchant key; other
        // failures skip this call.
        if (data.errorReason == turbo.USER_CANCELLED) {
            markPaymentCancelled(paymentId, turbo.merchantApiKey)
        }

        rzpInternalCallback.onPaymentError(
            5,
            getGenericPaymentErrorResponse(
                data.errorCode,
                data.errorDescription,
                null
            )
        )
    }

    override fun onSuccess(data: Transaction) {
        // The UPI step succeeding is not the final result: pollForStatus takes request.url from
        // the server reply and is given the same callback for the merchant outcome.
        val url: String = apiResponse.getJSONObject("request").getString("url")
        pollForStatus(url, rzpInternalCallback)
    }
}
