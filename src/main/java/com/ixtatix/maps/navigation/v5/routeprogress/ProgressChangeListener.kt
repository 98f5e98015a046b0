package com.ixtatix.maps.navigation.v5.routeprogress

import android.location.Location

/**
 * Told of each change of the navigation's progress along its route. Both calls do nothing unless
 * overridden.
 */
interface ProgressChangeListener {
    fun onProgressChange(location: Location, routeProgress: RouteProgress) {}
}
