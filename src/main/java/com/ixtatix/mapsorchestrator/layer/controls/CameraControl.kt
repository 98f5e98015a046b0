/*
 * CameraControl keeps the layer's elements keyed by tag. After each add, removal or refresh it
 * dispatches a CameraUpdateRenderAction carrying the whole map, but only while the map is
 * non-empty.
 */
package com.ixtatix.mapsorchestrator.layer.controls

import com.ixtatix.mapsorchestrator.RenderActionHandler
import com.ixtatix.mapsorchestrator.layer.models.CameraUpdateRenderAction
import com.ixtatix.mapsorchestrator.layer.models.MapElement

class CameraControl {

    private var listener: RenderActionHandler? = null
    private val elements = HashMap<String, MapElement>()

    fun addElement(omapElement: MapElement) {
        // A repeated tag replaces the earlier entry, so each tag is framed once.
        this.elements[omapElement.tag] = omapElement
        notifyListener()
    }

    private fun notifyListener() {
        // An empty map sends nothing; otherwise setListener must have run first, or the !! throws.
        if (elements.size > 0) {
            listener!!.dispatch(CameraUpdateRenderAction(elements))
        }
    }

    fun refresh() {
        notifyListener()
    }

    fun clearElements() {
        elements.clear()
    }

    fun removeElement(oMapElement: MapElement) {
        // Removing an unknown tag changes nothing, but the remaining elements are still
        // re-dispatched.
        elements.remove(oMapElement.tag)
        notifyListener()
    }

    fun setListener(mapActionAction: RenderActionHandler) {
        listener = mapActionAction
    }

}
