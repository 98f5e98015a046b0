/*
 * Thin wrappers over Analytics.track for the feedback and cancel flows. Each @JvmStatic method
 * sends one fixed event name, and the two methods that take arguments also attach a small property
 * map with fixed keys.
 */
package yoda.rearch.core.rideservice.discovery

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object FeedbackTrackers {

    /**
     * Fires("cancel_reasons_not_available").
     */
    @JvmStatic
    fun trackCancelReasonsNotAvailable() {
        Analytics.track("cancel_reasons_not_available")
    }

    /**
     * Fires("customer_feedback_negative_click").
     */
    @JvmStatic
    fun trackNegativeFeedbackClick() {
        Analytics.track("customer_feedback_negative_click")
    }

    /**
     * Fires("customer_feedback_positive_click") with the given reason and reason text.
     */
    @JvmStatic
    fun trackPositiveFeedbackClick(reason: String?, reasonText: String?) {
        // Both nullable arguments go through blankToNA before they are put into the map sent with
        // the event.
        val map = hashMapOf(
            "reason" to reason.blankToNA(),
            "reason_text" to reasonText.blankToNA()
        )
        Analytics.track("customer_feedback_positive_click", map)
    }

    /**
     * Fires("customer_feedback_bottom_sheet_dismiss").
     */
    @JvmStatic
    fun trackFeedbackSheetDismissed() {
        Analytics.track("customer_feedback_bottom_sheet_dismiss")
    }

    /**
     * Fires("customer_feedback_bottom_sheet_open").
     */
    @JvmStatic
    fun trackFeedbackSheetOpened() {
        Analytics.track("customer_feedback_bottom_sheet_open")
    }

    /**
     * Fires("update_feedback_api_state") with the given status and failure reason.
     */
    @JvmStatic
    fun trackFeedbackUpdateState(status: String, failureReason: String?) {
        // status is non-null and is sent as given. Only failureReason goes through blankToNA.
        val map = hashMapOf(
            "status" to status,
            "failure_reason" to failureReason.blankToNA()
        )
        Analytics.track("update_feedback_api_state", map)
    }
}
