/*
 * Holds one marker's id, position, view and mutable active flag. The id builds the style ids, and
 * the flag sets layer stacking.
 */
package com.ixtatix.maps.navigation.v5.navigation.eta

import com.mapbox.mapboxsdk.geometry.LatLng

internal data class EtaMarkerModel(
    val markerId: Int,
    val latLng: LatLng,
    val view: EtaMarkerView,
    var active: Boolean
) {
    override fun toString(): String {
        return "ETAMarkerModel(id=$markerId, latLng=$latLng, etaMarkerView=$view, isActive=$active)"
    }
}
