package com.ixtatix.maps.navigation.ui.v5.map

import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * Keeps the map's padding for the two camera states: following the puck while navigating, and the
 * overview of the whole route.
 */
class MapPaddingAdjustor(private val mapboxMap: MapboxMap) {
    private var navigationPadding = IntArray(4)
    private var overviewPadding = IntArray(4)
    private var overview = false

    fun updateNavigationPadding(padding: IntArray) {
        navigationPadding = padding.copyOf(4)
        if (!overview) apply(navigationPadding)
    }

    fun updateOverviewPadding(padding: IntArray) {
        overviewPadding = padding.copyOf(4)
        if (overview) apply(overviewPadding)
    }

    /**
     * Switches between the overview padding and the navigation padding.
     */
    fun setOverview(enabled: Boolean) {
        overview = enabled
        apply(if (enabled) overviewPadding else navigationPadding)
    }

    fun retrieveCurrentPadding(): IntArray = (if (overview) overviewPadding else navigationPadding).copyOf()

    @Suppress("DEPRECATION")
    private fun apply(padding: IntArray) {
        mapboxMap.setPadding(padding[0], padding[1], padding[2], padding[3])
    }
}
