package com.ixtatix.maps.mapslibrary.camera

import com.ixtatix.maps.mapslibrary.models.OlaLatLngBounds

/**
 * Camera update to the given bounds, with padding on each side.
 */
data class OlaCameraUpdate (
    val olaLatLngBounds: OlaLatLngBounds,
    val paddingLeft: Int,
    val paddingTop: Int,
    val paddingRight: Int,
    val paddingBottom: Int
)
