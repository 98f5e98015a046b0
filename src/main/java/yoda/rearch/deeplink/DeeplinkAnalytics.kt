/*
 * Builds deeplink page analytics events, each with a fixed event name and a string property map,
 * and hands them to Analytics.trackEvent. Most methods first fill the map with the shared base
 * parameters, while trackDestroyed sends only the deeplink id.
 */
package yoda.rearch.deeplink

import com.lorvinor.customer.utils.StringUtils.valueOrNA
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.rearch.payment.BaseAnalyticsParams

object DeeplinkAnalytics {

    @JvmStatic
    fun trackApiCall(deeplinkId: String?, status: String?, response: String?) {
        // The map is typed HashMap<String, String>, so each nullable argument goes through
        // valueOrNA to yield a non-null String before it is put.
        Analytics.trackEvent("PWA Deeplink Api Call", HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            put("DeeplinkId", valueOrNA(deeplinkId))
            put("Status", valueOrNA(status))
            put("Response", valueOrNA(response))
        })
    }

    @JvmStatic
    fun trackBackNavigation(deeplinkId: String?, source: String?) {
        Analytics.trackEvent("PWA navigation back triggered", HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            put("DeeplinkId", valueOrNA(deeplinkId))
            put("source", valueOrNA(source))
        })
    }

    @JvmStatic
    fun trackDestroyed(deeplinkId: String?) {
        // Unlike the other events, this map carries no base parameters, and the id is normalised
        // with blankToNA rather than valueOrNA.
        Analytics.trackEvent("PWA navigation destroyed", hashMapOf("DeeplinkId" to deeplinkId.blankToNA()))
    }

    @JvmStatic
    fun trackPageLoaded(deeplinkId: String?, pwaLink: String?) {
        Analytics.trackEvent("PWA Deeplink Page Loaded", HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            put("DeeplinkId", valueOrNA(deeplinkId))
            put("PWA Page URL", valueOrNA(pwaLink))
        })
    }

    @JvmStatic
    fun trackLoaded(deeplinkId: String?) {
        Analytics.trackEvent("PWA Deeplink Loaded", HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            put("DeeplinkId", valueOrNA(deeplinkId))
        })
    }

}
