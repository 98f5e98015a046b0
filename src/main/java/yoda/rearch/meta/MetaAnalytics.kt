/*
 * Bridges Analytics meta events to MetaEventLogger. Once register is called, each event name and
 * attribute map that reaches the listener is logged unchanged.
 */
package yoda.rearch.meta

import com.lorvinor.customer.analytics.MetaEventLogger
import yoda.analytics.Analytics

object MetaAnalytics {
    private val listener = object : Analytics.MetaCallback {
        override fun onEvent(eventName: String, attrs: Map<String, String>?) {
            MetaEventLogger.logMetaEvent(eventName, attrs)
        }
    }

    fun register() {
        Analytics.registerMetaCallback(listener)
    }
}
