/*
 * Sends add-on upsell analytics events through Analytics.trackEvent, each with a map of string
 * attributes. Every function sets upsell_type and source. The card events and the consent sheet
 * event add package_id, and the consent sheet event also adds is_booking_flow. @JvmStatic lets
 * Java callers invoke these directly on UpsellAnalytics.
 */
package yoda.rearch.components.addons

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object UpsellAnalytics {
    @JvmStatic
    fun sendAddonCardClick(upsellType: String?, packageId: String?, source: String) {
        // The map values are non-null strings, so nullable ids pass through nullToEmpty before
        // insertion.
        val attrs = hashMapOf<String, String>(
            "upsell_type" to StringUtils.nullToEmpty(upsellType),
            "source" to source,
            "package_id" to StringUtils.nullToEmpty(packageId)
        )
        Analytics.trackEvent("addon_card_click", attrs)
    }

    @JvmStatic
    fun sendAddonCardShown(upsellType: String?, packageId: String?, source: String) {
        // Same attributes as the click event; only the event name differs.
        val attrs = hashMapOf<String, String>(
            "upsell_type" to StringUtils.nullToEmpty(upsellType),
            "source" to source,
            "package_id" to StringUtils.nullToEmpty(packageId)
        )
        Analytics.trackEvent("addon_card_shown", attrs)
    }

    @JvmStatic
    fun sendOptedStripClicked(upsellType: String?, source: String) {
        // There is no package id here, so this event carries only two attributes.
        val attrs = hashMapOf<String, String>(
            "upsell_type" to StringUtils.nullToEmpty(upsellType),
            "source" to source
        )
        Analytics.trackEvent("addon_opted_strip_clicked", attrs)
    }

    @JvmStatic
    fun sendConsentSheetOpened(
        upsellType: String?,
        packageId: String?,
        source: String,
        isFromBooking: Boolean
    ) {
        // The Boolean is stored as "true" or "false" through toString to fit the String-valued
        // map.
        val attrs = hashMapOf<String, String>(
            "upsell_type" to StringUtils.nullToEmpty(upsellType),
            "source" to source,
            "package_id" to StringUtils.nullToEmpty(packageId),
            "is_booking_flow" to isFromBooking.toString()
        )
        Analytics.trackEvent("addon_consent_sheet_opened", attrs)
    }
}
