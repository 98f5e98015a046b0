/*
 * Sends a history_tab_clicked analytics event carrying the selected tab and its position, each
 * passed through StringUtils.valueOrNA first.
 */
package yoda.rearch.history

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object HistoryAnalyticsTracker {
    fun trackTabClick(selectedTab: String?, tabPosition: Int) {
        val map = hashMapOf<String, String>().apply {
            put("selected_tab", StringUtils.valueOrNA(selectedTab))
            put("position", StringUtils.valueOrNA(tabPosition))
        }
        Analytics.trackEvent("history_tab_clicked", map)
    }
}
