package com.ixtatix.maps.navigation.v5.navigation

import android.location.Location
import com.ixtatix.maps.navigation.interfaces.NavigationLocationChangeListener
import com.ixtatix.maps.navigation.v5.routeprogress.RouteProgress
import com.mapbox.api.directions.v5.models.DirectionsRoute

/**
 * Follows one route: takes location fixes while running and passes them, with the progress, to
 * its listener.
 */
class NavigationEngine {
    private var route: DirectionsRoute? = null
    private var locationChangeListener: NavigationLocationChangeListener? = null
    private var routeProgress: RouteProgress? = null

    fun startNavigation(route: DirectionsRoute) {
        this.route = route
        routeProgress = RouteProgress(route)
    }

    fun stopNavigation() {
        route = null
        routeProgress = null
    }

    fun isRunning(): Boolean = route != null

    fun getRoute(): DirectionsRoute? = route

    fun getRouteProgress(): RouteProgress? = routeProgress

    fun setLocationChangeListener(listener: NavigationLocationChangeListener?) {
        locationChangeListener = listener
    }

    /**
     * Fixes that arrive while no route is followed are dropped.
     */
    fun onLocationChanged(location: Location) {
        if (route == null) return
        locationChangeListener?.onLocationChanged(location)
    }
}
