/*
 * Sends the PWA turbo init payload or failure reason to Analytics under fixed event names, each as
 * a single-entry map whose value goes through blankToNA.
 */
package com.lorvinor.customer.ui

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

class PwaRazorpayAnalytics {
    /**
     * Event names shared by both trackers.
     */
    object PwaTurboEvents {
        val failureEventName = "PWA_TURBO_INIT_FAILURE"
        val payloadEventName = "PWA_TURBO_INIT_PAYLOAD"
    }

    fun trackInitPayload(payload: String?) {
        val data = HashMap<String, String>()
        data.put("payload", blankToNA(payload))
        Analytics.trackEvent(PwaTurboEvents.payloadEventName, data)
    }

    fun trackInitFailure(reason: String?) {
        val data = HashMap<String, String>()
        data.put("reason", blankToNA(reason))
        Analytics.trackEvent(PwaTurboEvents.failureEventName, data)
    }
}
