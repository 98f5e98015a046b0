/*
 * Registers one callback with Analytics and also installs it as the HubManager pre-analytics hook.
 * It passes each event name and its attributes to BranchEventLogger.logFilteredEvent, sending null
 * attributes as an empty map.
 */
package yoda.rearch.analytics.branch

import com.lorvinor.customer.analytics.BranchEventLogger
import com.lorvinor.communicationhub.HubManager
import yoda.analytics.Analytics

object BranchAnalytics {

    private val branchListener = object : Analytics.BranchCallback {
        override fun onEvent(eventName: String, attributes: Map<String, String>?) {
            BranchEventLogger.logFilteredEvent(eventName, attributes ?: hashMapOf())
        }
    }

    fun register() {
        Analytics.addBranchCallback(branchListener)
        HubManager.setPreAnalyticsHook(branchListener)
    }
}
