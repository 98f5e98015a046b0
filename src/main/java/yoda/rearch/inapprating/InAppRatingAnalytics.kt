package yoda.rearch.inapprating

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object InAppRatingAnalytics {

    /**
     * Method to trigger when InAppRating Ftux is shown
     */
    fun trackFtuxShown(touchPoint: String?) = with(HashMap<String, String>()) {
        put("touch_point", StringUtils.sanitize(touchPoint))
        Analytics.trackEvent("in_app_rating_ftux_shown", this)
    }

    /**
     * Method to track the user action when the user clicks positive button on the ftux
     */
    fun trackFtuxPositiveClick(touchPoint: String?) = with(HashMap<String, String>()) {
        put("touch_point", StringUtils.sanitize(touchPoint))
        Analytics.trackEvent("in_app_rating_ftux_positive_click", this)
    }

    /**
     * Method to track the user action when the user clicks negative button on the ftux
     */
    fun trackFtuxNegativeClick(touchPoint: String?) = with(HashMap<String, String>()) {
        put("touch_point", StringUtils.sanitize(touchPoint))
        Analytics.trackEvent("in_app_rating_ftux_negative_click", this)
    }

    /**
     * Method to track when the Review flow is initialised
     */
    fun trackApiInitialise(touchPoint: String?) = with(HashMap<String, String>()) {
        put("touch_point", StringUtils.sanitize(touchPoint))
        Analytics.trackEvent("in_app_rating_api_initialise", this)
    }
}
