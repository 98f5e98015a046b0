/*
 * Builds string parameter maps for consent and terms blocker events and hands each one to
 * Analytics.trackEvent under a fixed event name. Every nullable argument passes through blankToNA
 * before it is stored, so the HashMap<String, String> maps never hold null values. The four
 * terms-blocker methods share buildBlockerParams and differ only in event name. The next-blocker
 * and consent API methods build their maps inline. No state is kept between calls.
 */
package yoda.rearch.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object ConsentAnalytics {
    /**
     * JvmStatic lets Java callers call this as a static method on ConsentAnalytics, without going
     * through INSTANCE.
     */
    @JvmStatic
    fun trackNextBlocker(currentCount: String?, totalCount: String?, screen: String?) {
        val params = hashMapOf<String, String>().apply {
            put("current_count", currentCount.blankToNA())
            put("total_count", totalCount.blankToNA())
            put("screen", screen.blankToNA())
        }

        Analytics.trackEvent("Check_for_next_blocker", params)
    }

    @JvmStatic
    fun trackConsentResponse(status: String?, screen: String?) {
        // The get and update consent events send the same status and screen keys and differ only
        // in event name.
        val params = hashMapOf<String, String>().apply {
            put("status", status.blankToNA())
            put("screen", screen.blankToNA())
        }
        Analytics.trackEvent("Get_consent_api_response", params)
    }

    @JvmStatic
    fun trackConsentUpdate(status: String?, screen: String?) {
        val params = hashMapOf<String, String>().apply {
            put("status", status.blankToNA())
            put("screen", screen.blankToNA())
        }
        Analytics.trackEvent("Update_consent_api_response", params)
    }

    @JvmStatic
    fun trackTermsShown(screen: String?, blockerType: String?, consentType: String?) {
        val params = buildBlockerParams(screen, blockerType, consentType)
        Analytics.trackEvent("Updated_Terms_and_condition_blocker_shown", params)
    }

    @JvmStatic
    fun trackTermsLaterClicked(screen: String?, blockerType: String?, consentType: String?) {
        val params = buildBlockerParams(screen, blockerType, consentType)
        Analytics.trackEvent("Updated_Terms_and_condition_blocker_later_clicked", params)
    }

    @JvmStatic
    fun trackTermsAcceptClicked(screen: String?, blockerType: String?, consentType: String?) {
        val params = buildBlockerParams(screen, blockerType, consentType)
        Analytics.trackEvent("Updated_Terms_and_condition_blocker_accept_clicked", params)
    }

    @JvmStatic
    fun trackTermsLinkClicked(screen: String?, blockerType: String?, consentType: String?) {
        val params = buildBlockerParams(screen, blockerType, consentType)
        Analytics.trackEvent("Updated_Terms_and_condition_blocker_link_clicked", params)
    }

    /**
     * A fresh map is built for each call, so one event's parameters never carry over into
     * another's; the keys are screen, type_of_blocker and type_of_consent.
     */
    private fun buildBlockerParams(
        screen: String?,
        blockerType: String?,
        consentType: String?
    ): MutableMap<String, String> =
        hashMapOf<String, String>().apply {
            put("screen", screen.blankToNA())
            put("type_of_blocker", blockerType.blankToNA())
            put("type_of_consent", consentType.blankToNA())
        }
}
