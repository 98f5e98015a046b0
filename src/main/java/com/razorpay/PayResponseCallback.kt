/*
 * Handles the server's reply to a turbo payment request and, when the reply is usable, hands the
 * payment to the UPI helper. A reply counts as usable when its code is below 400 and its body
 * parses as JSON, but a body with an error key is still reported as a failure with code 5.
 * Otherwise amount, currency and description move from the merchant payload into a PayRequest. The
 * rest of the payload, plus the raw reply, becomes additional detail, and the helper's result goes
 * to a PayTransactionListener that holds that reply.
 */
package com.razorpay

import com.razorpay.AnalyticsEvent.TURBO_PROCESS_PAYMENT_FAILURE
import com.razorpay.RazorpayTurboUtil.getAnalyticsEventPayload
import com.razorpay.RazorpayTurboUtil.makeErrorPayload
import com.razorpay.upi.PayRequest
import com.razorpay.upi.UpiAccount
import org.json.JSONObject

class PayResponseCallback(
    private val rzpInternalCallback: RzpInternalCallback,
    private val payload: JSONObject,
    private val upiAccount: UpiAccount,
    private val turbo: RazorpayTurbo
) : Callback {
    override fun run(responseObject: ResponseObject?) {
        val rawApiResponse = responseObject?.responseResult
        val apiResponse: JSONObject? = if(responseObject != null&& rawApiResponse!= null) JSONObject(rawApiResponse) else null


        if (responseObject?.responseCode!! < 400 && apiResponse != null) {
            if (apiResponse.has("error")) {
                AnalyticsUtil.trackEvent(
                    TURBO_PROCESS_PAYMENT_FAILURE,
                    getAnalyticsEventPayload(apiResponse)
                )
                rzpInternalCallback.onPaymentError(
                    5,
                    apiResponse.toString()
                )
            } else {

                val amount = payload.getString("amount")
                val currency = payload.getString("currency")
                // A missing description falls back to "No description", while a missing amount or
                // currency makes getString throw.
                val description = payload.optString("description", "No description")
                val account = upiAccount
                val amountBreakup = JSONObject()


                val request = PayRequest(amount, currency, description, null, account, amountBreakup)


                // These keys are removed after the request is built, so the additional detail does
                // not repeat them. This changes the payload object passed to the constructor in
                // place.
                payload.remove("amount")
                payload.remove("currency")
                payload.remove("description")

                // The reply is kept in the detail and is also given to PayTransactionListener,
                // which later reads payment_id and request.url from it.
                payload.put("apiResponse", apiResponse)

                request.setAdditionalDetail(payload)
                val turboHelper = turbo.razorpayTurboHelper

                turboHelper.pay(
                    request,
                    turbo.activity!!,
                    PayTransactionListener(apiResponse, turbo, rzpInternalCallback)
                )
            }
        } else {
            // When the body is null, a fixed error text is logged in its place. The merchant gets
            // a generic BAD_REQUEST_ERROR, not the server body.
            AnalyticsUtil.trackEvent(
                TURBO_PROCESS_PAYMENT_FAILURE,
                getAnalyticsEventPayload(apiResponse ?: "{\"error\":\"400 response | apiResponse is null\"}")
            )
            rzpInternalCallback.onPaymentError(
                5,
                makeErrorPayload("BAD_REQUEST_ERROR", "An error occurred while fetching payment details from API.")
            )
        }
    }
}
