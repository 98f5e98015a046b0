package com.ixtatix.maps.navigation.v5.routeprogress

/**
 * Told when the route progress changes.
 */
interface RouteProgressListener {
    fun onRouteProgressChanged(routeProgress: RouteProgress) {}
}
