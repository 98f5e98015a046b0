/*
 * Logs events for the far-from-pickup notice, and each event is tagged with the caller's source
 * screen under the key source. The methods are stateless statics that both Java and Kotlin callers
 * can use.
 */
package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

class LocationChangeNotifierAnalytics {
    companion object {
        @JvmStatic
        fun showFarCurrentLocation(sourceScreen: String) {
            val singleLevelMap = HashMap<String, String>()
            singleLevelMap["source"] = sourceScreen
            Analytics.logEvent("pickup_far_current_location", singleLevelMap)
        }

        @JvmStatic
        fun trackFarConfirmClick(sourceScreen: String) {
            val singleLevelMap = HashMap<String, String>()
            singleLevelMap["source"] = sourceScreen
            Analytics.logEvent("pickup_far_confirm_click", singleLevelMap)
        }

        @JvmStatic
        fun showFarScreen(sourceScreen: String, textBody: String?) {
            val singleLevelMap = HashMap<String, String>()
            singleLevelMap["source"] = sourceScreen
            // Only the optional body text goes through StringUtils.valueOrNA; sourceScreen is
            // non-null and is logged as given.
            singleLevelMap["text_body"] = StringUtils.valueOrNA(textBody)
            Analytics.logEvent("pickup_far_screen_shown", singleLevelMap)
        }
    }
}
