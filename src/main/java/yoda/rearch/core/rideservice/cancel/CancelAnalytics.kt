/*
 * Sends cancel-flow analytics events through Analytics.trackEvent, with @JvmStatic so Java callers
 * can use the methods statically. Three methods send only an event name. The pre-cancel response
 * and show-dialog events also attach a string map, where the boolean is sent as "true" or "false".
 */
package yoda.rearch.core.rideservice.cancel

import yoda.analytics.Analytics

object CancelAnalytics {

    @JvmStatic
    fun trackCancelYes() {
        Analytics.trackEvent("CancelRequest_Yes")
    }

    @JvmStatic
    fun trackCancelDialogDismiss() {
        Analytics.trackEvent("cancel_dialog_dismiss")
    }

    @JvmStatic
    fun trackCancelDontCancel() {
        Analytics.trackEvent("CancelRequest_DontCancel")
    }

    @JvmStatic
    fun trackPreCancelApiResponse(source: String, status: String) {
        val data = hashMapOf(
            "source" to source,
            "status" to status
        )
        Analytics.trackEvent("pre_cancel_api_response", data)
    }

    @JvmStatic
    fun trackShowCancelDialog(isFromPreCancel: Boolean) {
        val data = hashMapOf(
            "pre_cancel_response" to isFromPreCancel.toString()
        )
        Analytics.trackEvent("show_cancel_dialog", data)
    }
}
