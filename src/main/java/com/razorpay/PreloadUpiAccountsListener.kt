/*
 * Stores the linked UPI accounts fetched for checkout. Both outcomes are tracked. A failure
 * changes nothing else, so the cached list keeps its old contents.
 */
package com.razorpay

import com.razorpay.AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_FAILURE
import com.razorpay.AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_SUCCESS
import com.razorpay.RazorpayTurboUtil.accList
import com.razorpay.RazorpayTurboUtil.getAnalyticsEventPayload
import com.razorpay.RazorpayTurboUtil.saveListToPreferences
import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

class PreloadUpiAccountsListener(private val turbo: RazorpayTurbo) :
    RazorpayTurboHelper.HelperListener<List<UpiAccount>> {
    override fun onFailure(data: Error) {
        AnalyticsUtil.trackEvent(
            GET_LINKED_UPI_ACCOUNTS_CHECKOUT_FAILURE,
            getAnalyticsEventPayload(data)
        )
    }

    override fun onSuccess(data: List<UpiAccount>) {
        AnalyticsUtil.trackEvent(
            GET_LINKED_UPI_ACCOUNTS_CHECKOUT_SUCCESS,
            getAnalyticsEventPayload(data)
        )
        // The shared list is replaced rather than merged, then written to preferences. The
        // activity must be set, or the !! throws.
        accList.clear()
        accList.addAll(data)
        saveListToPreferences(turbo.activity!!)
    }
}
