/*
 * Turns each pass-page action into a named event on a single tracker for the "ola_pass" group.
 * Every public method funnels into the private track helper, which sends the same two fields each
 * time (package id and whether the pass is active) plus any event-specific fields.
 */
package yoda.rearch.olapass

import com.lorvinor.customer.events.EventTracker

/** The pass page's events, each with the pass and whether it is active. */
object PassAnalytics {
    private val tracker = EventTracker("ola_pass")

    private fun track(event: String, packageId: String?, isActive: Boolean, extra: Map<String, String> = emptyMap()) {
        // A null package id is sent as an empty string. Because `+` on maps lets the right side
        // win, an extra key named "package_id" or "pass_active" would replace the base value.
        tracker.trackEvent(event, mapOf("package_id" to (packageId ?: ""), "pass_active" to isActive.toString()) + extra)
    }

    fun trackPassDetailsShown(packageId: String?, isActive: Boolean) = track("pass_details_shown", packageId, isActive)
    /**
     * This is the only event that carries an extra field: the label of the button that was tapped,
     * sent as "cta_text".
     */
    fun trackCtaClicked(packageId: String?, isActive: Boolean, ctaText: String) =
            track("pass_cta_clicked", packageId, isActive, mapOf("cta_text" to ctaText))
    fun trackPaymentSheetShown(packageId: String?, isActive: Boolean) = track("pass_payment_sheet_shown", packageId, isActive)
    fun trackPurchaseSuccess(packageId: String?, isActive: Boolean) = track("pass_purchase_success", packageId, isActive)
    fun trackCancelSubscriptionClicked(packageId: String?, isActive: Boolean) = track("pass_cancel_clicked", packageId, isActive)
    fun trackCancelSheetShown(packageId: String?, isActive: Boolean) = track("pass_cancel_sheet_shown", packageId, isActive)
    fun trackCancelSheetDismissed(packageId: String?, isActive: Boolean) = track("pass_cancel_sheet_dismissed", packageId, isActive)
    fun trackCancelConfirmed(packageId: String?, isActive: Boolean) = track("pass_cancel_confirmed", packageId, isActive)
}
