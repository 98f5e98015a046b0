/*
 * Handles the checkout linked-account result. It caches the accounts in RazorpayTurboUtil.accList,
 * saves them to preferences and answers genericPluginCallback with JSON. A failure is sent as a
 * generic error payload built from the error code and description.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount
import org.json.JSONArray

class RazorpayTurboUpiAccountsCheckoutListener(private val turbo: RazorpayTurbo): RazorpayTurboHelper.HelperListener<List<UpiAccount>> {
    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        turbo.genericPluginCallback.onError(RazorpayTurboUtil.getGenericErrorPayload(error.errorCode, error.errorDescription))
    }

    override fun onSuccess(accList: List<UpiAccount>) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accList))
        // Clearing first makes the shared cache hold only this result, not earlier lists as well.
        RazorpayTurboUtil.accList.clear()
        RazorpayTurboUtil.accList.addAll(accList)
        // turbo.activity must be non-null here, or the !! throws before the callback is answered.
        RazorpayTurboUtil.saveListToPreferences(turbo.activity!!)

        if(accList.isNotEmpty()){
            turbo.genericPluginCallback.onSuccess(RazorpayTurboUtil.getJsonFromUpiAccount(accList))
        }else{
            turbo.genericPluginCallback.onSuccess(JSONArray())
        }
    }
}
