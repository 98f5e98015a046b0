/*
 * Sends one analytics event, impression_track_event, describing an impression request: its
 * campaign id, a success or failure status taken from isSuccess, and the URL tried, each passed
 * through StringUtils.emptyIfNull.
 */
package com.lorvinor.customer.model.communication_hub

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object ImpressionTracker {
    @JvmStatic
    fun tagImpressionEvent(isSuccess: Boolean, campaignId: String?, impressionUrl: String?) {
        val metaData = hashMapOf(
                "campaign_id" to StringUtils.emptyIfNull(campaignId),
                "api_status" to if (isSuccess) "success" else "failure",
                "impression_track_url" to StringUtils.emptyIfNull(impressionUrl)
        )
        Analytics.trackEvent("impression_track_event", metaData)
    }
}
