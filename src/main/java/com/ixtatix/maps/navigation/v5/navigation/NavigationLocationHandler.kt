package com.ixtatix.maps.navigation.v5.navigation

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.ixtatix.maps.mapslibrary.analytics.AnalyticsLogger
import com.ixtatix.maps.mapslibrary.analytics.OlaMapEvent
import com.ixtatix.maps.navigation.interfaces.LocationUpdateListener

/**
 * Receives the location fixes that NavigationLocationManager requests and hands them to the
 * listener; a provider that turns off is logged as a lost GPS fix.
 */
class NavigationLocationHandler(
    private val listener: LocationUpdateListener?,
    private val analyticsLogger: AnalyticsLogger?
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        listener?.onLocationUpdate(location)
    }

    override fun onProviderDisabled(provider: String) {
        analyticsLogger?.logEvent(OlaMapEvent.EVT_OLAMAP_SDK_GPS_FIX_STATUS, "$provider disabled")
    }

    override fun onProviderEnabled(provider: String) {
        analyticsLogger?.logEvent(OlaMapEvent.EVT_OLAMAP_SDK_GPS_FIX_STATUS, "$provider enabled")
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
