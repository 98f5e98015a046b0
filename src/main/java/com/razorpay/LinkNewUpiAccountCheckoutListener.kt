/*
 * Handles the helper's result for linking a new UPI account, whether from checkout or from a
 * merchant call. It updates the shared cached account list in RazorpayTurboUtil, logs a success or
 * failure analytics event chosen by turbo.triggeredByMerchant, and reports to
 * turbo.genericPluginCallback. The listOfUpiAccounts reference is shared with the caller, so
 * replacing its element here is visible to the caller. On success, a merchant-triggered call gets
 * the raw account list and checkout gets the whole result map converted to JSON.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class LinkNewUpiAccountCheckoutListener(private val turbo: RazorpayTurbo, private val listOfUpiAccounts: Ref.ObjectRef<ArrayList<UpiAccount>>) : RazorpayTurboHelper.HelperListener<HashMap<String, Any>> {

    override fun onFailure(error: Error) {
        if (turbo.triggeredByMerchant) {
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        } else {
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        }

        // Failure clears the persisted account list before the error is passed on, and
        // turbo.activity must be non-null at this point.
        RazorpayTurboUtil.resetListInPreferences(turbo.activity!!)
        turbo.genericPluginCallback.onError(RazorpayTurboUtil.getGenericErrorPayload(error.errorCode, error.errorDescription))
    }

    override fun onSuccess(result: HashMap<String, Any>) {
        // A true clearPreviousList flag swaps in a fresh empty list and points the shared
        // reference at it, so the empty-list branch below repopulates the cache.
        if (result.containsKey("clearPreviousList")) {
            val clear = result["clearPreviousList"] as Boolean
            if (clear) {
                RazorpayTurboUtil.accList = ArrayList()
                listOfUpiAccounts.element = RazorpayTurboUtil.accList
            }
        }

        // With an empty list, the cache is replaced by the full accountsList from the result.
        if (listOfUpiAccounts.element!!.isEmpty()) {
            RazorpayTurboUtil.accList.clear()
            val accList = RazorpayTurboUtil.accList
            @Suppress("UNCHECKED_CAST")
            accList.addAll(result["accountsList"] as List<UpiAccount>)
            if (turbo.triggeredByMerchant) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(result))
                @Suppress("UNCHECKED_CAST")
                turbo.genericPluginCallback.onSuccess(result["accountsList"] as List<UpiAccount>)
            } else {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(result))
                turbo.genericPluginCallback.onSuccess(RazorpayTurboUtil.convertHashmapToJson(result))
            }
        } else {
            // With a non-empty list, only the first returned account is prepended and the list is
            // saved, while an empty result leaves the cache unchanged.
            @Suppress("UNCHECKED_CAST")
            val list = result["accountsList"] as List<UpiAccount>
            if (list.isNotEmpty()) {
                RazorpayTurboUtil.accList.add(0, list[0])
                RazorpayTurboUtil.saveListToPreferences(turbo.activity!!)
            }
            if (turbo.triggeredByMerchant) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(result))
                @Suppress("UNCHECKED_CAST")
                turbo.genericPluginCallback.onSuccess(result["accountsList"] as List<UpiAccount>)
            } else {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(result))
                turbo.genericPluginCallback.onSuccess(RazorpayTurboUtil.convertHashmapToJson(result))
            }
        }
    }
}
