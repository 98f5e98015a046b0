package com.ixtatix.maps.navigation.v5.navigation.camera

import android.content.res.Configuration
import android.location.Location
import com.ixtatix.maps.navigation.v5.routeprogress.RouteProgress
import com.mapbox.api.directions.v5.models.DirectionsRoute

/**
 * What the navigation camera places itself by: the route, the current location and progress, and
 * the screen's configuration.
 */
data class RouteInformation(
    val configuration: Configuration?,
    val route: DirectionsRoute?,
    val location: Location?,
    val routeProgress: RouteProgress?
)
