package yoda.rearch.core.rideservice.discovery.stores.analytics

import yoda.analytics.Analytics

/**
 * Events of the discovery's Stores tab.
 */
object OlaStoreEvents {

    /** The Stores tab's card was shown. */
    fun trackCardShown() {
        Analytics.trackEvent("ola_stores_tab_card_shown")
    }

    /** The Stores tab's card button was tapped (it opens the stores home page). */
    fun trackCtaClicked() {
        Analytics.trackEvent("ola_stores_tab_cta_clicked")
    }
}
