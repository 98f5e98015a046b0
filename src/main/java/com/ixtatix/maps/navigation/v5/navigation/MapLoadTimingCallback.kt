/*
 * Wraps an optional client NavigationCallback, sending each callback as an analytics event with
 * elapsed times and then forwarding it unchanged. Two timestamps are shared across calls:
 * loadStartTime, reset in onNavigationStopped and after onError, and renderStartTime, reset in
 * onArrival. Every duration is measured from the latest reset, so the order in which callbacks
 * arrive decides what gets reported. Both collaborators may be null, and each is skipped when it
 * is.
 */
package com.ixtatix.maps.navigation.v5.navigation

import com.ixtatix.maps.mapslibrary.analytics.EventTracker
import com.ixtatix.maps.mapslibrary.analytics.OlaMapEvent
import com.ixtatix.maps.mapslibrary.analytics.OlaMapEventParam
import com.ixtatix.maps.navigation.interfaces.NavigationCallback

class MapLoadTimingCallback(
    private val clientCallback: NavigationCallback?,
    private val analyticsHandler: EventTracker?
) : NavigationCallback {

    /**
     * Both timers start at construction, so events that arrive before any reset measure from the
     * moment this object was created.
     */
    private var loadStartTime = System.currentTimeMillis()
    private var renderStartTime = System.currentTimeMillis()

    override fun onNavigationStarted() {
        // Each duration reads the clock separately, so the two values can differ by a millisecond.
        // Rendering time counts from the last onArrival.
        analyticsHandler?.trackEventToAnalytics(
            OlaMapEvent.EVT_OLAMAP_SDK_MAP_TILE_RENDERING_FINISHED,
            mapOf(
                OlaMapEventParam.MAP_RENDERING_TIME to System.currentTimeMillis() - renderStartTime,
                OlaMapEventParam.TOTAL_LOAD_TIME to System.currentTimeMillis() - loadStartTime
            ))
        // Analytics is sent before the client is notified, so the event goes out even if the
        // client callback throws.
        clientCallback?.onNavigationStarted()
    }

    override fun onNavigationStopped() {
        // The timer is reset before the event is built, so this event reports a total load time of
        // about zero, for example 0 or 1 ms.
        loadStartTime = System.currentTimeMillis()
        analyticsHandler?.trackEventToAnalytics(
            OlaMapEvent.EVT_OLAMAP_SDK_MAP_STYLE_LOADING_STARTED,
            mapOf(OlaMapEventParam.TOTAL_LOAD_TIME to System.currentTimeMillis() - loadStartTime))
        clientCallback?.onNavigationStopped()
    }

    override fun onRouteComplete() {
        analyticsHandler?.trackEventToAnalytics(
            OlaMapEvent.EVT_OLAMAP_SDK_MAP_STYLE_LOADING_FINISHED,
            mapOf(OlaMapEventParam.TOTAL_LOAD_TIME to System.currentTimeMillis() - loadStartTime))
        clientCallback?.onRouteComplete()
    }

    override fun onArrival() {
        // Resetting first makes this event's rendering time about zero, while its total load time
        // still counts from loadStartTime.
        renderStartTime = System.currentTimeMillis()
        analyticsHandler?.trackEventToAnalytics(
            OlaMapEvent.EVT_OLAMAP_SDK_MAP_TILE_RENDERING_STARTED,
            mapOf(
                OlaMapEventParam.MAP_RENDERING_TIME to System.currentTimeMillis() - renderStartTime,
                OlaMapEventParam.TOTAL_LOAD_TIME to System.currentTimeMillis() - loadStartTime
            ))
        clientCallback?.onArrival()
    }

    override fun onError(error: String) {
        // The elapsed time is measured before the reset below, so it covers the failed attempt.
        analyticsHandler?.trackEventToAnalytics(
            OlaMapEvent.EVT_OLAMAP_SDK_MAP_LOADING_FAILURE,
            mapOf(
                OlaMapEventParam.ERROR_MESSAGE to error,
                OlaMapEventParam.TOTAL_LOAD_TIME to System.currentTimeMillis() - loadStartTime
            ))
        clientCallback?.onError(error)
        // Restart the load timer for the next attempt
        loadStartTime = System.currentTimeMillis()
    }
}
