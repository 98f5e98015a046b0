/*
 * Holds mutable public fields for polylines, markers, marker views, a location, padding, viewport
 * and layer states. clear() resets all of them.
 */
package com.ixtatix.mapsorchestrator

import android.graphics.Rect
import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.camera.OPadding
import com.ixtatix.mapsorchestrator.layer.models.marker.OMarker
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.layer.models.polyline.OPolyline
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView

class PreRenderBuffer {
    val polylines: ArrayList<OPolyline> = ArrayList()
    val markers: ArrayList<OMarker> = ArrayList()
    val markerViews: ArrayList<OMarkerView> = ArrayList()
    var latLng: OLatLng? = null
    var padding: OPadding? = null
    var viewport: Rect? = null
    /**
     * Starts as null, unlike the three lists, which always exist.
     */
    var layerStates: HashMap<String, MapElement>? = null

    /**
     * The lists are emptied in place rather than replaced, so any outside reference to them sees
     * the cleared contents.
     */
    fun clear() {
        latLng = null
        markers.clear()
        polylines.clear()
        markerViews.clear()
        padding = null
        viewport = null
        layerStates = null
    }
}
