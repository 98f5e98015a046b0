package com.ixtatix.maps.navigation.v5.routeprogress

import com.mapbox.api.directions.v5.models.DirectionsRoute

/**
 * How far along its route navigation is: the route and the distance still to go.
 */
class RouteProgress(
    private val route: DirectionsRoute,
    private val distanceRemaining: Double = route.distance() ?: 0.0,
    private val durationRemaining: Double = route.duration() ?: 0.0
) {
    fun route(): DirectionsRoute = route

    fun currentRoute(): DirectionsRoute = route

    fun distanceRemaining(): Double = distanceRemaining

    fun durationRemaining(): Double = durationRemaining

    /**
     * The share of the route already travelled, from 0 to 1.
     */
    fun fractionTraveled(): Float {
        val total = route.distance() ?: return 0f
        if (total <= 0.0) return 1f
        return (1.0 - distanceRemaining / total).coerceIn(0.0, 1.0).toFloat()
    }
}
