/*
 * Reports parcel-flow screen and dialog events to analytics. Each method builds at most a small
 * string map and sends one named event through Analytics.logEvent; trackParcelReviewScreen is the
 * exception and delegates to AllocationAnalytics instead. The methods share no state, so callers
 * may invoke them in any order on any instance.
 */
package yoda.rearch.core.rideservice.parcel

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.rearch.allocation.AllocationAnalytics

class ParcelDetailsAnalytics {
    companion object

    fun trackAddressPopupClicked(type: String?) {
        // The type goes through blankToNA rather than being logged raw, so the event carries that
        // function's value for null or blank input.
        val data = hashMapOf(
            "type" to type.blankToNA()
        )
        Analytics.logEvent("address_popup_clicked", data)
    }

    fun trackAddressPopupShown(type: String?) {
        val data = hashMapOf(
            "type" to type.blankToNA()
        )
        Analytics.logEvent("address_popup_shown", data)
    }

    fun trackPrepaymentDialog(
    ) = Analytics.logEvent("parcel_prepayment_dialog")

    fun trackAllocationRetryCompleted(state: String?, isAppInBackground: Boolean) {
        val allocationRetryCompletedData = HashMap<String, String>().apply {
            // The state passes through StringUtils.valueOrNA, while the background flag is logged
            // as the literal text true or false.
            put("state", StringUtils.valueOrNA(state))
            put("is_app_in_background", isAppInBackground.toString())
        }
        Analytics.logEvent(
            "parcel_allocation_retry_completed", allocationRetryCompletedData
        )
    }

    fun trackAllocationScreenStarted() {
        Analytics.logEvent("parcel_allocation_screen_started")
    }

    fun trackAllocationScreenStopped() {
        Analytics.logEvent("parcel_allocation_screen_stopped")
    }

    fun trackAllocationDestroyed() {
        Analytics.logEvent("parcel_allocation_destroyed")
    }

    fun trackParcelReviewScreen() {
        // Unlike its neighbours, this logs through AllocationAnalytics' fare-expiry report with
        // parcel_review_Screen as the screen name, not through Analytics.logEvent directly.
        AllocationAnalytics.reportFareExpiryDialogShown("parcel_review_Screen")
    }

    fun trackAllocationBackPress() {
        Analytics.logEvent("allocation_back_press")
    }

    fun trackParcelReviewScreenShown() {
        Analytics.logEvent("parcel_review_screen_shown")
    }
}
