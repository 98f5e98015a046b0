/*
 * Marker options that add an info window, a mode that defaults to DefaultMarkerMode, an alpha
 * starting at 1.0, and a position set fluently through withLatLng.
 */
package com.ixtatix.mapsorchestrator.layer.models.marker

import com.ixtatix.mapsorchestrator.layer.models.OMapElementOption
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng

class OMarkerOptions : OMapElementOption() {
    var infoWindowOptions: InfoWindowOptions? = null
        private set
    /**
     * Reading latLnt before withLatLng has set it throws.
     */
    lateinit var latLnt: OLatLng
    private var markerMode: MarkerMode = MarkerMode.DefaultMarkerMode
    private var alpha = 1.0f

    fun withLatLng(latLnt: OLatLng): OMarkerOptions {
        this.latLnt = latLnt
        return this
    }
}
