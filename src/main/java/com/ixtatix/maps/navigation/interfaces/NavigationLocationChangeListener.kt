package com.ixtatix.maps.navigation.interfaces

import android.location.Location

/**
 * Told of each location that navigation moves the puck to.
 */
interface NavigationLocationChangeListener {
    fun onLocationChanged(location: Location)
}
