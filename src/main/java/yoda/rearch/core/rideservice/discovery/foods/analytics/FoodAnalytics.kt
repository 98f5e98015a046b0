package yoda.rearch.core.rideservice.discovery.foods.analytics

import yoda.analytics.Analytics

/**
 * Events of the food home web page.
 */
object FoodAnalytics {

    /** The food home page was opened; the attributes say from where (its "Source"). */
    fun trackPageOpened(attributes: Map<String, String?>) {
        Analytics.trackEventWithAttributes("ola_food_page_opened", attributes)
    }
}
