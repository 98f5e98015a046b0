package com.ixtatix.maps.mapslibrary.analytics

/**
 * Logs the map SDK's events, with a map of parameters or a single message.
 */
interface AnalyticsLogger {
    fun logEvent(event: OlaMapEvent, params: Map<*, *>? = null)
    fun logEvent(event: OlaMapEvent, message: String)
}
