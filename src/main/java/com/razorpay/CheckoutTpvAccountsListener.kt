/*
 * Handles the result of fetching accounts in a TPV flow. On success it merges the returned
 * accounts into the shared RazorpayTurboUtil.accList, logs a success event and answers
 * genericPluginCallback. On failure it logs a failure event, calls resetListInPreferences and
 * reports an error payload. turbo.triggeredByMerchant picks the event names and the success
 * payload: merchant calls get the raw account list, and checkout calls get the whole response
 * converted to JSON.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

class CheckoutTpvAccountsListener(
    private val turbo: RazorpayTurbo
) : RazorpayTurboHelper.HelperListener<HashMap<String?, Any?>> {
    override fun onFailure(error: Error) {
        // Merchant and checkout flows log under separate event names but use the same error
        // payload.
        if (turbo.triggeredByMerchant) AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(
                error
            )
        )
        else AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(
                error
            )
        )
        // turbo.activity must be non-null here, or the !! throws before the error is reported.
        RazorpayTurboUtil.resetListInPreferences(
            turbo.activity!!
        )
        turbo.genericPluginCallback.onError(
            RazorpayTurboUtil.getGenericErrorPayload(
                error.errorCode,
                error.errorDescription
            )
        )
    }

    override fun onSuccess(response: HashMap<String?, Any?>) {
        // A true clearPreviousList flag swaps in a fresh empty list, so the first-fetch branch
        // below runs. A missing key or a false value keeps the old list.
        if (response.containsKey("clearPreviousList")) {
            val clearPreviousList = response.get("clearPreviousList") as Boolean
            if (clearPreviousList) {
                RazorpayTurboUtil.accList = ArrayList()
            }
        }
        // An empty shared list takes every returned account, and nothing is saved to preferences
        // on this path; e.g. an empty list and a response of [A, B] give [A, B].
        if (RazorpayTurboUtil.accList.isEmpty()) {
            RazorpayTurboUtil.accList.clear()
            RazorpayTurboUtil.accList.addAll(response.get("accountsList") as List<UpiAccount>)
            if (turbo.triggeredByMerchant) {
                AnalyticsUtil.trackEvent(
                    AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_SUCCESS,
                    RazorpayTurboUtil.getAnalyticsEventPayload(
                        response
                    )
                )
                turbo.genericPluginCallback.onSuccess(response.get("accountsList") as List<UpiAccount>)
            } else {
                AnalyticsUtil.trackEvent(
                    AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_SUCCESS,
                    RazorpayTurboUtil.getAnalyticsEventPayload(
                        response
                    )
                )
                turbo.genericPluginCallback.onSuccess(
                    RazorpayTurboUtil.convertHashmapToJson(response)
                )
            }
        } else {
            // When a list is already held, only the first returned account goes to the front and
            // the list is saved; e.g. [X, Y] and [A, B] give [A, X, Y]. An empty response leaves
            // the list as it was but still reports success.
            val accountsList: List<UpiAccount> =
                response.get("accountsList") as List<UpiAccount>
            if (!accountsList.isEmpty()) {
                RazorpayTurboUtil.accList.add(0, accountsList.get(0))
                RazorpayTurboUtil.saveListToPreferences(
                    turbo.activity!!
                )
            }
            if (turbo.triggeredByMerchant) {
                AnalyticsUtil.trackEvent(
                    AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_SUCCESS,
                    RazorpayTurboUtil.getAnalyticsEventPayload(
                        response
                    )
                )
                turbo.genericPluginCallback.onSuccess(response.get("accountsList") as List<UpiAccount>)
            } else {
                AnalyticsUtil.trackEvent(
                    AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_SUCCESS,
                    RazorpayTurboUtil.getAnalyticsEventPayload(
                        response
                    )
                )
                turbo.genericPluginCallback.onSuccess(
                    RazorpayTurboUtil.convertHashmapToJson(response)
                )
            }
        }
    }
}
