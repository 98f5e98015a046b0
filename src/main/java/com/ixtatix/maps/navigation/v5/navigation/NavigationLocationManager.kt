package com.ixtatix.maps.navigation.v5.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import com.ixtatix.maps.navigation.interfaces.PermissionChecker
import com.mapbox.mapboxsdk.maps.MapView

/**
 * Requests location fixes for navigation from the device's location providers, once the
 * permission checker allows it, and stops them on release().
 */
object NavigationLocationManager {
    private const val INTERVAL_MS = 1000L

    private var handler: NavigationLocationHandler? = null
    private var locationManager: LocationManager? = null

    /**
     * Replaces the handler of an earlier call. Nothing is requested without permission, with
     * location services off, or without a view to reach the system from.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun initialize(
        locationHandler: NavigationLocationHandler,
        mapView: MapView?,
        permissionChecker: PermissionChecker
    ) {
        release()
        handler = locationHandler
        val context = mapView?.context ?: return
        if (!permissionChecker.isPermissionGranted() || !permissionChecker.isLocationServiceOn()) {
            return
        }
        val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return
        locationManager = manager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (manager.allProviders.contains(provider)) {
                manager.requestLocationUpdates(provider, INTERVAL_MS, 0f, locationHandler, Looper.getMainLooper())
            }
        }
    }

    @JvmStatic
    fun release() {
        val current = handler
        if (current != null) {
            locationManager?.removeUpdates(current)
        }
        handler = null
        locationManager = null
    }
}
