/*
 * OLayer groups one layer's overlay, padding and camera controls and passes calls on to them.
 * Element changes that OverlayControl reports come back through the ElementChangeListener methods
 * and update the set of elements CameraControl frames. attachListener gives the handler to every
 * control, then receiveSharedElements and onDetach rebuild the layer's state. detachShared clears
 * padding and camera data and hands out the overlay's enabled elements.
 */
package com.ixtatix.mapsorchestrator.layer

import androidx.lifecycle.LifecycleObserver
import com.ixtatix.mapsorchestrator.RenderActionHandler
import com.ixtatix.mapsorchestrator.layer.controls.CameraControl
import com.ixtatix.mapsorchestrator.layer.controls.OverlayControl
import com.ixtatix.mapsorchestrator.layer.controls.PaddingControl
import com.ixtatix.mapsorchestrator.layer.controls.SharedElementGroup
import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions

class OLayer : LifecycleObserver, ElementChangeListener, PaddingChangeListener {
    /**
     * Nothing here assigns it, so attachListener always gives the overlay an empty name.
     */
    val layerName: String = ""
    private val overlay: OverlayControl
    private val paddingControl: PaddingControl
    private val cameraControl: CameraControl

    init {
        // The layer passes itself in so the overlay can report loaded and removed elements back
        // through onElementUpdated and onElementRemoved.
        overlay = OverlayControl(this)
        paddingControl = PaddingControl(this)
        cameraControl = CameraControl()
    }

    override fun onElementRemoved(oMapElement: MapElement) {
        cameraControl.removeElement(oMapElement)
    }

    override fun onElementUpdated(oMapElement: MapElement) {
        cameraControl.addElement(oMapElement)
    }

    fun addMarker(oMarkerViewOptions: OMarkerViewOptions): OMarkerView {
        return overlay.addMarker(oMarkerViewOptions)
    }

    /**
     * LayerManager calls this after the layer becomes current: elements not yet on the map are
     * re-added before padding and camera state are refreshed.
     */
    fun onDetach() {
        overlay.reattachElements()
        paddingControl.refresh()
        cameraControl.refresh()
    }

    /**
     * Camera elements are cleared before extraction, so removal dispatches during extraction
     * cannot trigger camera updates for this layer. The result is a SharedElementGroup typed as
     * Any, which LayerManager casts back.
     */
    fun detachShared(): Any {
        paddingControl.reset()
        cameraControl.clearElements()
        return overlay.extractSharedElements()
    }

    fun setColor(color: Int) {
        overlay.setColor(color)
    }

    fun attachListener(mapActionAction: RenderActionHandler) {
        overlay.name = layerName
        overlay.setListener(mapActionAction)
        paddingControl.setListener(mapActionAction)
        cameraControl.setListener(mapActionAction)
    }

    fun receiveSharedElements(sharedElement: SharedElementGroup?) {
        overlay.receiveSharedElements(sharedElement)
    }
}
