package com.ixtatix.maps.navigation.ui.v5

import com.mapbox.mapboxsdk.maps.MapboxMapOptions

/**
 * Options of the navigation view: the map options it applies to its map.
 */
class NavigationViewOptions(private val mapOptions: MapboxMapOptions? = null) {
    fun mapOptions(): MapboxMapOptions? = mapOptions
}
