/*
 * Connects layers to the map renderer. LayerManager gets this object as its RenderActionHandler,
 * and each MapAction it dispatches is routed by type to the matching MapRenderer call, while
 * unknown types are dropped. The map reaches the renderer only after a one-second delay, through a
 * posted Handler callback from onMapReady. The orchestrator also keeps the latest location and
 * shows it as the blue dot only while tracking is on. A location received while tracking is off is
 * kept and drawn as soon as tracking is switched on.
 */
package com.ixtatix.mapsorchestrator

import android.content.Context
import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import com.google.android.m4b.maps.c_2
import com.ixtatix.mapsorchestrator.layer.LayerManager
import com.ixtatix.mapsorchestrator.layer.OLayer
import com.ixtatix.mapsorchestrator.layer.models.CameraUpdateRenderAction
import com.ixtatix.mapsorchestrator.layer.models.LayerAction
import com.ixtatix.mapsorchestrator.layer.models.MapAction
import com.ixtatix.mapsorchestrator.layer.models.PaddingUpdateRenderAction
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.overlay.OverlayLayout

class MapsOrchestrator
constructor(private val context: Context): RenderActionHandler {


    private val layerHandler = LayerManager(this)
    private val mapController = MapRenderer(context)
    // Updated by every updateLatLng call, even while tracking is off, so that updateTracking(true)
    // can draw the dot at once.
    private var lastLatLng:OLatLng? = null
    private var trackingEnabled:Boolean = false

    // Handler() with no argument binds to the calling thread's Looper, so this must run on a
    // thread that has one, such as the main thread. The map is passed on 1000 ms later.
    fun onMapReady(googleMap: c_2) {
        Handler().postDelayed({
            mapController.onGoogleMapAdded(googleMap)
        }, 1000)
    }

    // Returns this so the call can be chained after construction.
    fun addOverlay(overlayLayout: OverlayLayout): MapsOrchestrator {
        mapController.setOverlayLayout(overlayLayout)
        return this
    }


    fun onStop() {
        mapController.onCameraMoveStarted()
    }

    fun onStart() {
        mapController.onCameraIdle()
    }

    fun notifyMove(moveReason: Int) {
        mapController.onCameraMoved2(moveReason)
    }

    fun bindLayer(orchLayer: OLayer, lifecycleOwner: LifecycleOwner) {
        layerHandler.switchLayer(orchLayer, lifecycleOwner)
    }

    // Action types that match no branch fall into the empty else and are ignored.
    override fun dispatch(renderAction: MapAction) {
        when (renderAction) {
            is LayerAction.AddMapElement -> {
                mapController.addElement(renderAction.oMapElement)
            }
            is LayerAction.UpdateMapElement -> {
                mapController.updateElement(renderAction.oMapElement)
            }
            is LayerAction.RemoveMapElement -> {
                mapController.removeElement(renderAction.oMapElement)
            }
            is PaddingUpdateRenderAction -> {
                mapController.setPadding(renderAction.oPadding)
            }
            is CameraUpdateRenderAction -> {
                mapController.zoomToElements(
                    renderAction.oMapElement
                )
            }
            is LayerAction.RefreshOnPaddingChange -> {
                mapController.refreshOverlays(renderAction.doRefresh)
            }
            is LayerAction.EnableMyLocation -> {
                updateTracking(renderAction.isEnabled)
            }
            is LayerAction.LayerBackground -> {
                mapController.setOverlayColor(renderAction.color)
            }
            is LayerAction.VisibleMapBounds -> {
                mapController.updateVisibleBounds(renderAction.visibleMapBounds)
            }
            is LayerAction.ClearAll -> {
                // A ClearAll whose flag is false does nothing.
                if (renderAction.clearAll){
                    mapController.clearAll()
                }
            }
            else -> {}
        }

    }

    fun updateLatLng(latLng: OLatLng){
        lastLatLng = latLng
        if(trackingEnabled)
        mapController.updateBlueDot(latLng)
    }

    // Turning tracking off removes the dot. Turning it on redraws the last known location, if
    // there is one, and later updateLatLng calls keep it current.
    private fun updateTracking(value: Boolean) {
        if(!value)
            mapController.removeBlueDot()
        else
            lastLatLng?.let { mapController.updateBlueDot(it) }
        trackingEnabled = value
    }
}
