/*
 * Switches the active OLayer. The old layer clears its padding and camera state, hands over its
 * enabled elements and stops observing the lifecycle. The new layer then gets the render handler,
 * takes those shared elements, starts observing and re-sends its state.
 */
package com.ixtatix.mapsorchestrator.layer

import androidx.lifecycle.LifecycleOwner
import com.ixtatix.mapsorchestrator.RenderActionHandler
import com.ixtatix.mapsorchestrator.layer.controls.SharedElementGroup
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil

class LayerManager(private val mapActionAction: RenderActionHandler) {

    private var currentLayer: OLayer? = null

    fun switchLayer(newOLayer: OLayer, lifecycleOwner: LifecycleOwner) {
        LogUtil.logTagged("OLayer", "Removing layer ${currentLayer?.layerName}")
        LogUtil.logTagged("OLayer", "Adding  layer ${newOLayer.layerName}")
        // Shared elements of the old layer are handed over to the new one
        val sharedOMapElements = currentLayer?.detachShared() as SharedElementGroup?
        currentLayer?.let { lifecycleOwner.lifecycle.removeObserver(it) }
        currentLayer = newOLayer
        // The handler must be set before the next two calls, because CameraControl dereferences
        // its handler with !! as soon as it holds elements.
        currentLayer!!.attachListener(mapActionAction)
        currentLayer!!.receiveSharedElements(sharedOMapElements)
        lifecycleOwner.lifecycle.addObserver(currentLayer!!)
        // Called last so that re-added elements, my-location, bounds and camera framing are all
        // dispatched through the handler set above.
        currentLayer!!.onDetach()
    }

}
