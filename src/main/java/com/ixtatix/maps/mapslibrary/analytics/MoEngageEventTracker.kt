package com.ixtatix.maps.mapslibrary.analytics

import android.content.Context
import android.util.Log
import com.moengage.core.Properties

/**
 * context may be null. Without it, events are only logged and never reported.
 */
class MoEngageEventTracker(
    val context: Context?, private val appId: String, private val projectId: String
) : EventTracker {

    companion object {
        private const val TAG: String = "MoEngageAnalytics"
    }

    /**
     * Sends an event to MoEngage analytics with associated properties.
     *
     * @param name The name of the event to send.
     * @param eventsMap A map containing event properties as key-value pairs.
     *
     * Logs the event and its properties to Logcat.
     * Adds `clientId` and `PACKAGE_NAME` to the event properties.
     * Reports the data to MoEngage with the app id, only when a context is available.
     * Exceptions while adding `clientId` and `PACKAGE_NAME` are caught and printed.
     *
     * Example:
     * ```
     * sendEvent("USER_LOGIN", hashMapOf<String, Any>("method" to "Google"))
     * ```
     */
    override fun sendEvent(name: String, eventsMap: HashMap<String, Any>) {
        // Logs the full property map at debug level, so any value passed in appears in Logcat.
        Log.d(TAG, "received sendEvent: $name: $eventsMap")

        val properties = Properties()
        for ((key, value) in eventsMap) {
            properties.addAttribute(key, value)
        }
        // Added after the caller's entries. A failure here is only printed, so the event is still
        // reported with whatever was added.
        try {
            properties.addAttribute("clientId", projectId)
            // With no context, PACKAGE_NAME is sent as an empty string, though the report below is
            // skipped anyway.
            properties.addAttribute("PACKAGE_NAME", context?.packageName ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reporting is tied to appId; projectId only travels as the clientId property.
        context?.let { ctx ->
            com.moengage.core.analytics.MoEAnalyticsHelper.trackEvent(ctx, name, properties, appId)
        }
    }

    /**
     * Converts an event name and optional input data into a HashMap, then sends it to the analytics backend
     * via [sendEvent].
     *
     * @param eventName An enum representing the name of the event.
     * @param input Optional data associated with the event. Supported types:
     *              - A [Map]: Each key-value pair is added to the analytics payload, with Enum keys and
     *                values turned into their names and null values left out.
     *              - Any single object: Added using the enum's name as the key.
     *              - `null`: Only the event name is sent with no additional data.
     *
     * @see sendEvent(String, HashMap) for the actual analytics call.
     *
     * Example usage:
     * ```
     * // Event with a map of properties
     * trackEventToAnalytics(OlaMapEvent.EVT_OLAMAP_SDK_ETA, mapOf(OlaMapEventParam.OLAMAP_ETA_DURATION to 120))
     *
     * // Event with a single value
     * trackEventToAnalytics(OlaMapEvent.EVT_OLAMAP_SDK_RECENTER, "MainActivity")
     *
     * // Event with no additional data
     * trackEventToAnalytics(OlaMapEvent.EVT_OLAMAP_SDK_SESSION_END)
     * ```
     */
    override fun <T : Enum<T>> trackEventToAnalytics(eventName: Enum<T>, input: Any?) {
        // Shares the Map/null/single-value handling with any other EventTracker.
        EventTracker.EventTrackerDefaults.trackEvent(this, eventName, input)
    }
}
