package yoda.rearch.core.rideservice.discovery.foods.analytics

import yoda.analytics.Analytics

/**
 * Events of the food home web page and the discovery's Food tab.
 */
object FoodAnalytics {

    /** The food home page was opened; the attributes say from where (its "Source"). */
    fun trackPageOpened(attributes: Map<String, String?>) {
        Analytics.trackEventWithAttributes("ola_food_page_opened", attributes)
    }

    /** The Food tab's card was shown. */
    fun trackCardShown() {
        Analytics.trackEvent("ola_food_tab_card_shown")
    }

    /** The Food tab's card button was tapped (it opens the food home page). */
    fun trackCtaClicked() {
        Analytics.trackEvent("ola_food_tab_cta_clicked")
    }
}
