/*
 * Sends upsell analytics events, each as a fresh map of string fields passed to
 * Analytics.trackEvent under a fixed event name. Nullable arguments go through
 * StringUtils.nullToEmpty before being stored. The bottom-sheet and CTA events also stamp the
 * CustomerSession session id, read at call time. The object holds no state, and @JvmStatic lets
 * Java call each tracker as a static method.
 */
package yoda.rearch.upsell

import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object UpsellAnalytics {

    /**
     * The three trackers starting here share one payload shape (upsell_type, source and
     * package_id) and differ only in event name.
     */
    @JvmStatic
    fun trackAddonBenefitsClick(upsellType: String?, packageId: String?, source: String?) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        Analytics.trackEvent("addon_benefits_click", payload)
    }

    @JvmStatic
    fun trackAddonBlockerSheetShown(upsellType: String?, packageId: String?, source: String?) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        Analytics.trackEvent("addon_blocker_sheet_shown", payload)
    }

    @JvmStatic
    fun trackInfoClick(upsellType: String?, packageId: String?, source: String?) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        Analytics.trackEvent("upsell_info_click", payload)
    }

    @JvmStatic
    fun trackBottomSheetLaunched(upsellType: String?, source: String?, service: String?, packageId: String?) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        payload["service_id"] = StringUtils.nullToEmpty(service)
        payload["session_id"] = CustomerSession.getSessionId()
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        Analytics.trackEvent("upsell_bottom_sheet_launched", payload)
    }

    @JvmStatic
    fun trackBottomSheetDismissed(upsellType: String?, source: String?, service: String?, packageId: String?, touchPoint: String?) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        payload["service_id"] = StringUtils.nullToEmpty(service)
        payload["session_id"] = CustomerSession.getSessionId()
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        // Unlike the other fields, touchPoint skips nullToEmpty, and Kotlin's nullable toString
        // stores the literal text "null" when it is absent.
        payload["touch_point"] = touchPoint.toString()
        Analytics.trackEvent("upsell_bottom_sheet_dismissed", payload)
    }

    @JvmStatic
    fun trackUpdateConsentApi(status: String, packageId: String?) {
        val payload = HashMap<String, String>()
        // status is non-null and stored as given; only packageId is normalised.
        payload["status"] = status
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        Analytics.trackEvent("upsell_update_consent_api", payload)
    }

    @JvmStatic
    fun trackDonationAmountSelected(upsellType: String?, amount: String) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        // amount is stored as passed, and this event carries no session or package fields.
        payload["donation_amount"] = amount
        Analytics.trackEvent("upsell_selected_donation_amount", payload)
    }

    @JvmStatic
    fun trackUpsellPositiveCta(upsellType: String?, action: String, source: String?, service: String?, packageId: String?, isDisableUpdateConsent: Boolean, cta: String?) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        payload["positive_cta"] = action
        payload["service_id"] = StringUtils.nullToEmpty(service)
        payload["session_id"] = CustomerSession.getSessionId()
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        // The flag is serialised as "true" or "false".
        payload["disable_update_consent"] = isDisableUpdateConsent.toString()
        // cta appears only on the positive event; the negative tracker below has no such field.
        payload["cta"] = StringUtils.nullToEmpty(cta)
        Analytics.trackEvent("upsell_positive_button_cta", payload)
    }

    @JvmStatic
    fun trackUpsellNegativeCta(upsellType: String?, action: String, source: String?, service: String?, packageId: String?, isDisableUpdateConsent: Boolean) {
        val payload = HashMap<String, String>()
        payload["upsell_type"] = StringUtils.nullToEmpty(upsellType)
        payload["source"] = StringUtils.nullToEmpty(source)
        // Mirrors trackUpsellPositiveCta, with the action stored under negative_cta instead.
        payload["negative_cta"] = action
        payload["service_id"] = StringUtils.nullToEmpty(service)
        payload["session_id"] = CustomerSession.getSessionId()
        payload["package_id"] = StringUtils.nullToEmpty(packageId)
        payload["disable_update_consent"] = isDisableUpdateConsent.toString()
        Analytics.trackEvent("upsell_negative_button_cta", payload)
    }
}
