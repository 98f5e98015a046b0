/*
 * Handles the network result of creating a payment. It logs the flow's end, then passes a
 * failure's reason to the callback as an Error. On success, it reads the payment id, merchant VPA
 * and NPCI transaction id from the JSON response and hands them to FlowController.initiatePayment.
 * A JSONException while reading the response is logged and recorded in analytics, and the callback
 * gets a RESPONSE_PARSE_ERROR instead of a payment attempt.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONException
import org.json.JSONObject

internal class CreatePaymentResultHandler(
    val analyticsFlow: AnalyticEventFlow,
    val activity: Activity,
    val callback: Callback<Transaction>,
    val paymentController: FlowController,
    val payRequest: PayRequest
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        // The end event is logged before branching, so it is recorded for both success and
        // failure.
        analyticsFlow.logEvent(AnalyticsEventAction.end)

        when (result) {
            is FailureResult -> {
                // The failure log carries the error code and description as tags, with the source
                // set to TURBO_BACKEND.
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.ERROR,
                    "WrapperAxisOlive.createPayment: error: ${Gson().toJson(result)}",
                    additionalTags = AdditionalTags(
                        errorCode = (result.reason as Error).errorCode,
                        errorDescription = (result.reason as Error).errorDescription,
                        functionName = "WrapperAxisOlive.createPayment",
                        errorSource = ErrorSource.TURBO_BACKEND
                    )
                )

                val paymentError = result.reason as Error
                callback.onFailure(paymentError)
            }
            is SuccessResult -> {
                try {
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.MESSAGE,
                        "WrapperAxisOlive.createPayment: success: ${Gson().toJson(result)}"
                    )
                    // The payment id is used without its first four characters
                    val paymentId = (result.value as JSONObject).getString("payment_id").substring(4)
                    // The VPA and transaction id both come from the nested data object; a missing
                    // object or key throws a JSONException, which is handled below.
                    val merchantVpa = (result.value as JSONObject).getJSONObject("data")
                        .getString("vpa")
                    val transactionId = (result.value as JSONObject).getJSONObject("data")
                        .getString("npci_txn_id")

                    // Payment continues with the same controller, request, callback and activity,
                    // plus the analytics flow's reference id.
                    FlowController.initiatePayment(
                        paymentController, payRequest,
                        paymentId,
                        transactionId,
                        merchantVpa,
                        analyticsFlow.flowReferenceId,
                        callback,
                        activity
                    )
                } catch (exception: JSONException) {
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.EXCEPTION,
                        "WrapperAxisOlive.createPayment: exception",
                        exception
                    )

                    analyticsFlow.logException(
                        AnalyticEvent.error_log.eventName(),
                        exception
                    )

                    // The callback receives a fixed parse-error code and message rather than the
                    // exception itself.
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
}
