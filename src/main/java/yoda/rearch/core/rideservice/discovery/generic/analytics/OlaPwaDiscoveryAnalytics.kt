/*
 * Sends discovery analytics events for a failed default redirection and for a discovery card being
 * clicked or shown. Each method puts one field into a fresh map and passes it to
 * Analytics.trackEvent.
 */
package yoda.rearch.core.rideservice.discovery.generic.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object OlaPwaDiscoveryAnalytics {

    @JvmStatic
    fun reportRedirectionFailure(error: String?) {
        val tagData = HashMap<String, String>()
        // Values must be non-null to fit HashMap<String, String>, so the nullable input goes through
        // blankToNA first.
        tagData["error"] = error.blankToNA()
        Analytics.trackEvent("default_redirection_fail", tagData)
    }

    @JvmStatic
    fun reportCardClicked(
        tabId: String?
    ) {
        val data = HashMap<String, String>().apply {
            put("selected_tab", tabId.blankToNA())
        }
        Analytics.trackEvent("ola_pwa_discovery_card_clicked", data)
    }

    @JvmStatic
    fun reportCardShown(
        tabId: String?
    ) {
        val data = HashMap<String, String>().apply {
            // The shown event stores the tab id under "type", while the click event stores it
            // under "selected_tab".
            put("type", tabId.blankToNA())
        }
        Analytics.trackEvent("ola_pwa_discovery_card_shown", data)
    }

}
