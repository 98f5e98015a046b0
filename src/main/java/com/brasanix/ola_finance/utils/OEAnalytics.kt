/*
 * Static wrappers that forward event names, and optionally attribute maps, to
 * yoda.analytics.Analytics.
 */
package com.brasanix.ola_finance.utils

import yoda.analytics.Analytics

class OEAnalytics {

    companion object {
        fun logEvent(eventConst: String){
            Analytics.logEvent(eventConst)
        }

        /**
         * Makes the same call as logEvent.
         */
        fun logSimpleEvent(eventConst: String){
            Analytics.logEvent(eventConst)
        }

        /**
         * Sends the error text under the single key "exception".
         */
        fun logErrorEvent(eventConst: String, error: String){
            Analytics.logEvent(eventConst, hashMapOf("exception" to error))
        }

        fun logEventWithAttributes(
            eventConst: String,
            attribute: HashMap<String, String>
        ){
            Analytics.logEvent(eventConst, attribute)
        }
    }
}
