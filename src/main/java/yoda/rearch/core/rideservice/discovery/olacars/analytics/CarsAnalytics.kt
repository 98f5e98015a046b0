package yoda.rearch.core.rideservice.discovery.olacars.analytics

import yoda.analytics.Analytics

/**
 * Events of the discovery's Cars tab.
 */
object CarsAnalytics {

    /** The Cars tab's card was shown. */
    fun trackCardShown() {
        Analytics.trackEvent("ola_cars_tab_card_shown")
    }

    /** The Cars tab's card button was tapped (it opens the cars home page). */
    fun trackCtaClicked() {
        Analytics.trackEvent("ola_cars_tab_cta_clicked")
    }
}
