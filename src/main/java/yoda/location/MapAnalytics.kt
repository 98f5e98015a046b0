/*
 * Sends map events to Analytics: HTTP codes for JWT creation and map style, map load time, and an
 * A/B flag. logJwtCreate builds its map and tracks it at once. The other three build their maps
 * inside AnalyticsEventTagger.tagEvent and merge timestampInfo with putPair before trackEvent, so
 * those events also carry timestamp entries. Nullable inputs go through blankToNA or toStringOrNA.
 */
package yoda.location

import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA
import yoda.perf.AnalyticsEventTagger

object MapAnalytics {

    @JvmStatic
    fun logJwtCreate(httpCode: String?) {
        val params = hashMapOf("http_code" to httpCode.blankToNA())
        Analytics.trackEvent("jwt_create", params)
    }

    @JvmStatic
    fun logMapLoadTime(mapType: String?, mapLoadTime: String?) {
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            hashMapOf(
                "map_type" to mapType.blankToNA(),
                "load_time" to mapLoadTime.blankToNA()
            ).apply {
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.trackEvent("map_load_time", this)
            }
        }
    }

    /**
     * olaMapABFlag is a nullable Boolean, so toStringOrNA must also handle null.
     */
    @JvmStatic
    fun logOlaMapFlag(txnId: String?, olaMapABFlag: Boolean?) {
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            hashMapOf(
                "user_id" to txnId.blankToNA(),
                "ola_map_ab_flag" to olaMapABFlag.toStringOrNA()
            ).apply {
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.trackEvent("ola_map_ab_flag", this)
            }
        }
    }

    @JvmStatic
    fun logOlaMapStyle(httpCode: String?) {
        // Uses the same http_code key as logJwtCreate but is tagged with timestamp entries.
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            hashMapOf(
                "http_code" to httpCode.blankToNA()
            ).apply {
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.trackEvent("ola_map_style", this)
            }
        }
    }
}
