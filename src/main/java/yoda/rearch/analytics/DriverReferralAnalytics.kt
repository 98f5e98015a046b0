/*
 * Sends the driver-referral dialog events: shown, with the deeplink id, and the positive and
 * negative button clicks, which carry no attributes.
 */
package yoda.rearch.analytics

import com.lorvinor.customer.utils.StringUtils.valueOrNA
import yoda.analytics.Analytics

object DriverReferralAnalytics {

    @JvmStatic
    fun trackDriverReferralDialogShown(deeplinkId: String?) {
        val data = hashMapOf<String, String>()
        // The map is built with StringUtils.valueOrNA, the same helper
        // AccountBlockedScreenAnalytics uses, not the blankToNA extension.
        data["deeplink_id"] = valueOrNA(deeplinkId)
        Analytics.trackEvent("driver_referral_dialog_shown", data)
    }

    @JvmStatic
    fun trackDriverReferralNegativeCtaClick() {
        Analytics.trackEvent("driver_referral_negative_cta_click")
    }

    @JvmStatic
    fun trackDriverReferralPositiveCtaClick() {
        Analytics.trackEvent("driver_referral_positive_cta_click")
    }

}
