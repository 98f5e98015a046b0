/*
 * Forwards each event that Analytics passes to this single shared listener on to
 * MoeAnalytics.tagEventWithAttributes unchanged, once register has added the listener.
 */
package yoda.rearch.moengage

import com.lorvinor.customer.analytics.MoeAnalytics
import yoda.analytics.Analytics

object MoeAnalyticsBridge {
    private val listener = object : Analytics.AnalyticsListener {
        override fun onEvent(eventName: String, attributes: Map<String, String>?) {
            MoeAnalytics.tagEventWithAttributes(eventName, attributes)
        }
    }

    fun register() {
        Analytics.registerListener(listener)
    }
}
