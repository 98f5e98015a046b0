/*
 * Wraps Analytics.trackEvent to log the website load-failure event with the source and reason
 * parameters the caller supplies.
 */
package yoda.rearch.brasanix

import yoda.analytics.Analytics
import java.util.HashMap

class OEPreBookAnalytics {

    companion object {
        fun reportLoadFailed( params : HashMap<String,String>) {
            Analytics.trackEvent("ola_electric_website_load_failed", params)
        }

    }

}
