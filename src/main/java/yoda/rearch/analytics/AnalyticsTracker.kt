/*
 * Builds a new string map for each dash cam settings event and passes it, with a fixed event name,
 * to Analytics.trackEvent. @JvmStatic lets Java callers call these methods without going through
 * the INSTANCE field.
 */
package yoda.rearch.analytics

import yoda.analytics.Analytics

/**
 * Events of the dash cam settings screen. A missing opt-in value is sent as "NA".
 */
object AnalyticsTracker {

    @JvmStatic
    fun trackScreenViewed(optIn: Boolean?) {
        val data = hashMapOf<String, String>()
        data["opt_in"] = optIn?.toString() ?: "NA"
        Analytics.trackEvent("dashcam_settings_screen_viewed", data)
    }

    @JvmStatic
    fun trackConsentToggled(optIn: Boolean) {
        val data = hashMapOf<String, String>()
        // The parameter is non-null here, so opt_in can only be "true" or "false".
        data["opt_in"] = optIn.toString()
        Analytics.trackEvent("dashcam_consent_toggled", data)
    }

    @JvmStatic
    fun trackKnowMoreClicked(ctaUrl: String) {
        val data = hashMapOf<String, String>()
        data["cta_url"] = ctaUrl
        Analytics.trackEvent("dashcam_know_more_clicked", data)
    }
}
