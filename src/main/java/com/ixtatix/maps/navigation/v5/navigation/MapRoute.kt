package com.ixtatix.maps.navigation.v5.navigation

/**
 * A route drawn on the map, which the route progress updates.
 */
interface MapRoute
