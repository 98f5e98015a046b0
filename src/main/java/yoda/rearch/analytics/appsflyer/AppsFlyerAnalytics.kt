package yoda.rearch.analytics.appsflyer

import com.lorvinor.communicationhub.HubManager
import com.lorvinor.externaleventsdk.appsflyer.AppsFlyerManager
import yoda.analytics.Analytics

object AppsFlyerAnalytics {
    /**
     * Null attributes are forwarded as an empty map, as trackEvent keeps a non-null map.
     */
    private val appsFlyerListener = object : Analytics.AppsFlyerCallback {
        override fun onEvent(eventName: String, attributes: Map<String, String>?) {
            AppsFlyerManager.trackEvent(eventName, attributes ?: hashMapOf())
        }
    }

    /**
     * The same listener feeds both Analytics and the hub, as its post-analytics hook.
     */
    fun register() {
        Analytics.addAppsFlyerCallback(appsFlyerListener)
        HubManager.setPostAnalyticsHook(appsFlyerListener)
    }
}
