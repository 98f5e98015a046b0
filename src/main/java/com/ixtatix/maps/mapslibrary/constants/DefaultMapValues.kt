/*
 * Holds shared map defaults: two 0.5 opacity values and a starting center coordinate.
 */
package com.ixtatix.maps.mapslibrary.constants

import com.mapbox.mapboxsdk.geometry.LatLng

val defaultOpacities = listOf(0.5f,0.5f).toTypedArray()

val defaultCenter = LatLng(
    12.9313,
    77.6165
)
