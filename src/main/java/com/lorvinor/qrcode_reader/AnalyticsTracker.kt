/*
 * Contract for sending named analytics events, either bare or with string key-value parameters.
 */
package com.lorvinor.qrcode_reader

interface AnalyticsTracker {
    fun trackEventWithParams(eventName: String, params: HashMap<String, String>)
    fun trackEvent(eventName: String)
}
