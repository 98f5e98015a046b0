/*
 * Registers a callback with Analytics that logs each event to FireBaseAnalytics with an fa_
 * prefix, so bfse_ftux_shown becomes fa_bfse_ftux_shown; null attributes become an empty map.
 */
package yoda.rearch.analytics.firebase

import yoda.analytics.Analytics
import yoda.analytics.FireBaseAnalytics

object FirebaseEventTracker {
    private val firebaseListener = object : Analytics.FirebaseCallback {
        override fun onEvent(eventName: String, attributes: Map<String, String>?) {
            FireBaseAnalytics.logEventWithParams("fa_$eventName", attributes ?: hashMapOf())
        }
    }

    fun register() {
        Analytics.addFirebaseCallback(firebaseListener)
    }
}
