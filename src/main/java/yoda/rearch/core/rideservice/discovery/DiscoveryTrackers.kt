/*
 * Two static analytics hooks for the discovery screen. Each one sends a single fixed event name
 * with no properties.
 */
package yoda.rearch.core.rideservice.discovery

import yoda.analytics.Analytics

object DiscoveryTrackers {

    /**
     * Fires("banned_card_shown").
     */
    @JvmStatic
    fun trackBannedCardShown() {
        Analytics.track("banned_card_shown")
    }

    /**
     * Fires("contact_support_clicked").
     */
    @JvmStatic
    fun trackContactSupportClicked() {
        Analytics.track("contact_support_clicked")
    }
}
