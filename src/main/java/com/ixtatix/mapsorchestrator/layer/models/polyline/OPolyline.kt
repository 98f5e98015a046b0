/*
 * Models a polyline map element built on a fresh PolylineOptions. Its points start as null and can
 * only be set inside the class, and options and style always read as null.
 */
package com.ixtatix.mapsorchestrator.layer.models.polyline

import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng

class OPolyline protected constructor() : MapElement(PolylineOptions()) {
    var points: ArrayList<OLatLng>? = null
        private set

    val options: PolylineOptions?
        get() = null

    val style: PolylineStyle?
        get() = null

    /**
     * Stops an update this polyline does not support.
     */
    fun notSupported(): Nothing {
        // The return type Nothing lets callers use this call where any value is expected.
        throw UnsupportedOperationException("Updating polyline $tag is not supported")
    }
}
