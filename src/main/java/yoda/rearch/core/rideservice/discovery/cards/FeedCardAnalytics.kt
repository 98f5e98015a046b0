/*
 * Sends the "v1_feed_card_api_call" event with the base params and a status. The status goes
 * through StringUtils.valueOrNA first, so a null status still gives a String value.
 */
package yoda.rearch.core.rideservice.discovery.cards

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.rearch.payment.BaseAnalyticsParams

object FeedCardAnalytics {

    fun trackApiCall(status: String?) {
        val eventMap =  HashMap<String, String>()
        BaseAnalyticsParams.addBaseParams(eventMap)
        eventMap.put("status", StringUtils.valueOrNA(status));
        Analytics.AnalyticsTracker.trackEvent("v1_feed_card_api_call", eventMap);
    }
}
