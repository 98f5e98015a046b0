/*
 * Runs as the continuation of a SIM presence check for sending money. Without the SIM it fails the
 * caller's callback with SIM_NOT_FOUND. Otherwise it stores a fresh send_money analytics flow on
 * the shared FlowController and takes one of two paths: it hands an existing gateway payment
 * straight to FlowController.initiatePayment, or it first creates the payment on the gateway and
 * lets CreatePaymentResultHandler continue. The controller's sendMoneyEventFlow is replaced on
 * every check that finds the SIM, and its flowReferenceId links the events of this attempt.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.NetworkWrapper

internal class SendMoneySimCheck internal constructor(
    private val activity: Activity,
    private val callback: Callback<Transaction>,
    private val request: PayRequest,
    private val controller: FlowController
) : (Boolean) -> Unit {
    override fun invoke(isSimPresent: Boolean) {
        if (!isSimPresent) {
            callback.onFailure(
                Error(
                    errorCode = "SIM_NOT_FOUND",
                    errorDescription = "Required SIM is not present in device. Please try again."
                )
            )
        } else {
            // Must be set before either branch, since both read its flowReferenceId.
            controller.sendMoneyEventFlow = AnalyticEventFlow(AnalyticEvent.send_money)
            controller.sendMoneyEventFlow.logEvent(AnalyticsEventAction.start)
            controller.sendMoneyEventFlow.logEvent(AnalyticsEventAction.called)
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.sendMoney: entry"
            )
            // A prior gateway response in additionalDetail under apiResponse means the payment
            // already exists; payment_id, data.vpa and data.npci_txn_id must all be present, or
            // getString throws out of this method.
            if (request.additionalDetail.has("apiResponse")) {
                val apiResponse = request.additionalDetail.getJSONObject("apiResponse")
                // Drops the first four characters, so "abcdXYZ" becomes "XYZ"; a shorter value
                // throws.
                val paymentId = apiResponse.getString("payment_id").substring(4)
                val vpa = apiResponse.getJSONObject("data").getString("vpa")
                val npciTxnId = apiResponse.getJSONObject("data").getString("npci_txn_id")
                FlowController.initiatePayment(
                    controller, request,
                    paymentId,
                    npciTxnId,
                    vpa,
                    controller.sendMoneyEventFlow.flowReferenceId,
                    callback,
                    activity
                )
            } else {
                // No payment yet: create one on the gateway first
                val flowReferenceId = controller.sendMoneyEventFlow.flowReferenceId
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "WrapperAxisOlive.createPayment: entry"
                )
                // Shares the send_money flowReferenceId so both analytics flows can be matched.
                val createPaymentFlow = AnalyticEventFlow(AnalyticEvent.create_payment, flowReferenceId)
                createPaymentFlow.logEvent(AnalyticsEventAction.start)
                // The non-null assertion throws if WrapperGeneric.mobileNumber has not been set.
                NetworkWrapper.post(
                    WrapperGeneric.baseURL + "v1/payments/create/ajax",
                    false,
                    ErrorMapper2.buildUpiPaymentPayload(request, WrapperGeneric.mobileNumber!!),
                    CreatePaymentResultHandler(createPaymentFlow, activity, callback, controller, request),
                    activity,
                    createPaymentFlow
                )
                DebugLogger.log(
                    activity.applicationContext,
                    DebugLogger.TYPE.MESSAGE,
                    "WrapperAxisOlive.createPayment: exit"
                )
            }
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.sendMoney: exit"
            )
        }
    }
}
