/*
 * Coordinate value with structural equality; every component defaults to 0.0.
 */
package com.ixtatix.maps.mapslibrary.models

data class OlaLatLng(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val altitude: Double = 0.0
)
