/*
 * Answers two separate yes-or-no questions about a Context: whether the app holds a location
 * permission, and whether the device's location setting is on. Neither check requests anything or
 * changes state, and each returns false rather than throwing.
 */
package com.ixtatix.maps.navigation.v5.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/**
 * Location permission and location service checks.
 */
object Permissions {
    /**
     * True when fine or coarse location is granted.
     */
    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        // Either grant is enough, so an app holding only coarse location still gets true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isLocationServiceEnabled(context: Context): Boolean {
        // If the service is missing or is not a LocationManager, the result is false.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
