package com.ixtatix.maps.navigation.interfaces

/**
 * Told whether a route polyline could be drawn.
 */
interface PolyLineDrawListener {
    fun onPolyLineDrawn()
    fun onPolyLineDrawFailed(errorMsg: String)
}
