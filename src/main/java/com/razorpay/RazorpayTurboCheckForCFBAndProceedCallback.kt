/*
 * Fee-consent callback for a payment. An accepted consent rewrites the payload's amount and
 * currency from the consent model and adds the account type, then pays through RazorpayTurbo.pay.
 * A refusal or a failure ends the payment with a generic error.
 */
package com.razorpay

import com.razorpay.upi.CFBDisplayModel
import com.razorpay.upi.Callback
import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount
import org.json.JSONObject

internal class RazorpayTurboCheckForCFBAndProceedCallback(private val rzpInternalCallback: RzpInternalCallback, private val payload : JSONObject, private val upiAccount: UpiAccount, private val turbo: RazorpayTurbo, private val sdkVersion : String) : Callback<CFBDisplayModel> {

    override fun onSuccess(result: CFBDisplayModel) {
        if(result.consent) {
            payload.put("amount", result.actualAmount)
            payload.put("currency", result.currency)
            // The payload must already hold a upi object, or getJSONObject throws;
            // payer_account_type is added inside that object.
            payload.put("upi", payload.getJSONObject("upi").put("payer_account_type", upiAccount.type))
            turbo.pay(upiAccount, payload, sdkVersion, rzpInternalCallback)
        } else {
            rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse("User Denied for the Fee consent"))
        }
    }

    override fun onFailure(error: Error) {
        rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse(error.errorDescription))
    }
}
