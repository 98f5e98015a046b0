/*
 * Bridges Mapbox long-click and symbol-click callbacks to this library's marker click listener.
 * Symbol clicks and layer-marker clicks each build a MarkerView, with -1 as its third argument,
 * and pass it to clickListener. All click handlers return true, telling the map the event was
 * handled. addLongClickListener registers this object with the map; removeMapClickListener removes
 * it and clears clickListener.
 */
package com.ixtatix.maps.mapslibrary.listeners

import android.util.Log

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.ixtatix.maps.mapslibrary.extensions.toOlaLatLng
import com.ixtatix.maps.mapslibrary.models.MarkerView
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions

class MapClickListenerManager(private val mapboxMap: MapboxMap?) :
    MapboxMap.OnMapLongClickListener, OnSymbolClickListener {

    private val tag = "OlaMapsListenerManager"
    /**
     * Set directly by callers; while null, clicks are still logged but reach no one.
     */
    var clickListener: OnMarkerViewClickListener? = null

    fun addLongClickListener(onOlaMapsLongClickedListener: OnMapLongClickListener?) {
        mapboxMap?.addOnMapLongClickListener(this)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
    }

    fun getLongClickListener(): OnMapLongClickListener? {
        return null
    }

    override fun onAnnotationClick(clickedAnnotation: Symbol?): Boolean {
        return handleMarkerClick(clickedAnnotation as Symbol?)
    }

    fun handleMarkerClick(symbol: Symbol?): Boolean {
        Log.d(tag, " onMarkerClick ")
        // With a null symbol the position is null and the id becomes the text "null", since
        // toString on a null String? returns "null".
        val markerViewClick =
            MarkerView(symbol?.latLng?.toOlaLatLng(), symbol?.iconImage.toString(), -1)
        clickListener?.onMarkerViewClick(markerViewClick)
        return true
    }

    /**
     * Returns true for every long press, so the map treats each one as handled.
     */
    override fun onMapLongClick(point: LatLng): Boolean {
        Log.d(tag, " onMapLongClick ")
        getLongClickListener()
        return true
    }

    fun removeMapClickListener() {
        mapboxMap?.removeOnMapLongClickListener(this)
        // Clearing it stops marker click delivery from both handleMarkerClick and
        // handleLayerMarkerClick.
        clickListener = null
    }

    fun handleLayerMarkerClick(olaMarkerOptions: OlaMarkerOptions): Boolean {
        Log.d(tag, " onLayerMarkedClicked ")
        val markerViewClick = MarkerView(
            olaMarkerOptions.position,
            olaMarkerOptions.markerId,
            -1
        )
        clickListener?.onMarkerViewClick(markerViewClick)
        return true
    }

    interface OnMapLongClickListener {
    }

    interface OnMarkerClickListener {
    }

    /**
     * The only nested interface that declares a callback; both marker click paths call it.
     */
    interface OnMarkerViewClickListener {
        fun onMarkerViewClick(markerView: MarkerView)
    }

}
