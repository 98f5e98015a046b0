package com.ixtatix.maps.navigation.interfaces

import android.location.Location

/**
 * Told of each location fix the navigation location engine receives.
 */
interface LocationUpdateListener {
    fun onLocationUpdate(location: Location)
}
