/*
 * OverlayControl tracks a layer's map elements by tag, turns their life events into LayerActions
 * for the render handler, and reports loaded elements to the owning layer for camera framing.
 * Elements come in through addMarker, or through receiveSharedElements during a layer switch. They
 * leave through onMapElementRemove or extractSharedElements. Dispatches are skipped while no
 * handler is set, but the camera callbacks run regardless.
 */
package com.ixtatix.mapsorchestrator.layer.controls

import com.ixtatix.mapsorchestrator.RenderActionHandler
import com.ixtatix.mapsorchestrator.layer.ElementChangeListener
import com.ixtatix.mapsorchestrator.layer.models.LayerAction
import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.MapElementListener
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil
import com.ixtatix.mapsorchestrator.utils.randomString

class OverlayControl(val cameraChangeListener: ElementChangeListener, var name: String = "") :
    MapElementListener {

    /**
     * Keyed by element label; a shared element is kept only if its label is exactly a key here.
     */
    private val receivers = HashMap<String, ElementReceiver>()

    /**
     * The elements this layer owns, keyed by the random tag from addMarker or by the key carried
     * in a shared group.
     */
    private val elements = HashMap<String, MapElement>()
    private var listener: RenderActionHandler? = null
    /**
     * Nothing in this class sets it, so reattachElements always sends false.
     */
    private var lastVisible: Boolean = false


    override fun onElementUpdated(oMapElement: MapElement) {
        listener?.dispatch(LayerAction.UpdateMapElement(oMapElement))
        // The render update always goes out; only loaded elements are passed on for camera
        // framing.
        if (oMapElement.loaded) {
            cameraChangeListener.onElementUpdated(oMapElement)
        }
    }

    override fun onMapElementRemove(oMapElement: MapElement) {
        LogUtil.logTagged("OverlayControl",
            "-------------------------------onMapElementRemove $name ----------------------------"
        )
        LogUtil.logTagged("OverlayControl", "OMapElements size before" + elements.size)
        listener?.dispatch(LayerAction.RemoveMapElement(oMapElement))
        elements.remove(oMapElement.tag)
        // Enabled elements get requestRefresh after they are dropped from this layer's map.
        if (oMapElement.oMapElementOption.enabled) {
            oMapElement.requestRefresh()
        }
        // Camera removal is reported even for elements that never loaded; CameraControl then just
        // re-sends its remaining elements.
        cameraChangeListener.onElementRemoved(oMapElement)
        LogUtil.logTagged("OverlayControl", "OMapElements size after " + elements.size)
        LogUtil.logTagged("OverlayControl",
            "------------------------------------------------------------------------------"
        )
    }

    fun addMarker(oMarkerViewOptions: OMarkerViewOptions): OMarkerView {
        val oMarkerView = OMarkerView(oMarkerViewOptions)
        oMarkerView.mapElementStateListener = this
        // The random tag keys the element both here and in CameraControl; a repeated tag would
        // replace the earlier element in both maps.
        oMarkerView.tag = randomString()
        elements[oMarkerView.tag] = oMarkerView
        listener?.dispatch(LayerAction.AddMapElement(oMarkerView))
        if (oMarkerView.loaded) {
            cameraChangeListener.onElementUpdated(oMarkerView)
        }
        return oMarkerView
    }

    fun reattachElements() {
        elements.forEach { (_, value) ->
            if (!value.isAdded) {
                listener?.dispatch(LayerAction.AddMapElement(value))
                if (value.loaded) {
                    cameraChangeListener.onElementUpdated(value)
                }
            }
        }
        // After the elements, my-location and bounds (null) are sent on every reattach.
        listener?.dispatch(LayerAction.EnableMyLocation(lastVisible))
        listener?.dispatch(LayerAction.VisibleMapBounds(null))
    }

    fun extractSharedElements(): Any {
        val sharedElementGroup = SharedElementGroup()
        // An explicit iterator lets each.remove drop entries during the loop without a
        // ConcurrentModificationException.
        val each = elements.iterator()
        // Enabled elements move into the shared group, the others are removed from the map
        while (each.hasNext()) {
            val eachItem = each.next()
            // With a (enabled) and b (disabled), the group gets a, b's removal is dispatched, this
            // map keeps only b, and no ClearAll is sent.
            if (!eachItem.value.oMapElementOption.enabled) {
                listener?.dispatch(LayerAction.RemoveMapElement(eachItem.value))
            } else {
                sharedElementGroup.elements[eachItem.key] = eachItem.value
                each.remove()
            }
        }
        // ClearAll(true) goes out only when nothing is shared, so a switch that keeps elements
        // does not clear the map.
        if (sharedElementGroup.elements.isEmpty()) {
            listener?.dispatch(LayerAction.ClearAll(true))
        }
        LogUtil.logTagged("OverlayControl", "onLayerRemove $name")
        LogUtil.logTagged("OverlayControl", "shared marker size " + sharedElementGroup.elements.size)
        return sharedElementGroup
    }

    fun setColor(color: Int) {
        listener?.dispatch(LayerAction.LayerBackground(color))
    }

    fun setListener(mapActionAction: RenderActionHandler) {
        listener = mapActionAction
    }

    fun receiveSharedElements(sharedElementGroup: SharedElementGroup?) {
        sharedElementGroup?.elements?.forEach {
            LogUtil.logTagged("OverlayControl", "Shared element test : " + it.key)
        }
        LogUtil.logTagged("OverlayControl", "sharedOMapElements.forEach " + sharedElementGroup?.elements?.size)
        sharedElementGroup?.elements?.forEach {
            LogUtil.logTagged("OverlayControl", "sharedOMapElements.forEach " + it.value.oMapElementOption.label)
            // Exact label match against receiver keys. An element labelled "home-pin" with
            // receiver key "home" is not kept here: it gets notifyAdded instead, yet
            // findBySharedName("home") below still hands it to that receiver.
            if (receivers[it.value.oMapElementOption.label] != null) {
                // Takes over the state callbacks so later updates and removals of the element
                // reach this layer.
                it.value.mapElementStateListener = this
                elements[it.key] = it.value
                if (it.value.loaded) {
                    cameraChangeListener.onElementUpdated(it.value)
                }
            } else {
                it.value.notifyAdded()
            }
        }
        sharedElementGroup?.elements?.forEach {
            LogUtil.logTagged("OverlayControl", "Shared element test : " + it.key)
        }
        LogUtil.logTagged("OverlayControl", "ElementReceivers.forEach " + receivers.size)
        // Each receiver gets the first element whose label contains its key, or null when nothing
        // matches or no group was passed.
        receivers.forEach {
            LogUtil.logTagged("OverlayControl", "ElementReceivers.forEach " + it.key)
            val sharedElement =
                sharedElementGroup?.findBySharedName(it.key)
            it.value.receive(sharedElement)
        }
        LogUtil.logTagged("OverlayControl", "Shared element count after " + elements.size)
        LogUtil.logTagged("OverlayControl",
            "--------------------------------------------------------------------------------"
        )
    }

}
