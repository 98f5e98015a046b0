/*
 * Wraps a Mapbox MapView in a ConstraintLayout. Each constructor calls initView, which inflates a
 * layout into this view, finds the inner MapView by id and builds a MapViewListenerManager around
 * it. Each public set...Listener method forwards its argument to that manager, which registers
 * itself with the MapView for the matching load or render event. The nested interfaces are the
 * parameter types those setters and the manager share.
 */
package com.ixtatix.maps.mapslibrary.customui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout

import com.mapbox.mapboxsdk.maps.MapView
import com.ixtatix.maps.LayoutIds
import com.ixtatix.maps.ViewIds
import com.ixtatix.maps.mapslibrary.listeners.MapViewListenerManager

@Keep
class OlaCustomMapView : ConstraintLayout {
    /**
     * Assigned by initView during construction, so it is set once any constructor returns; the
     * setters still use ?. and skip the call if it is null.
     */
    private var olaMapViewListenerManager: MapViewListenerManager? = null
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initView()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    private fun createOlaMapViewListenerManager(olaMapView: View?) {
        // View.inflate with a non-null root returns that root, which is this view, so the cast
        // holds; if the layout has no view with ViewIds.mapView, mapView is null and every
        // registration in the manager does nothing.
        val mapView: MapView? = (olaMapView as OlaCustomMapView).findViewById(ViewIds.mapView)
        olaMapViewListenerManager = MapViewListenerManager(mapView)
    }

    private fun initView() {
        val view: View = inflate(context, LayoutIds.olaCustomMapView, this)
        createOlaMapViewListenerManager(view)
    }

    /**
     * These interfaces declare no methods; they exist as parameter types for the setters below and
     * for MapViewListenerManager.
     */
    interface OnWillStartLoadingMapListener {
    }

    interface OnDidFinishLoadingMapListener {
    }

    interface OnDidFailLoadingMapListener {
    }

    interface OnDidFinishRenderingMapListener {
    }

    interface OnDidFinishLoadingStyleListener {
    }

    fun setOnDidFailLoadingOlaMapListener(listener: OnDidFailLoadingMapListener?) {
        olaMapViewListenerManager?.setOnDidFailLoadingMapListener(listener)
    }

    fun setOnDidFinishLoadingOlaMapListener(listener: OnDidFinishLoadingMapListener?) {
        olaMapViewListenerManager?.setOnDidFinishLoadingMapListener(listener)
    }

    fun setOnDidFinishLoadingOlaMapStyleListener(listener: OnDidFinishLoadingStyleListener?) {
        olaMapViewListenerManager?.setOnDidFinishLoadingStyleListener(listener)
    }

    fun setOnDidFinishRenderingOlaMapListener(listener: OnDidFinishRenderingMapListener?) {
        olaMapViewListenerManager?.setOnDidFinishRenderingMapListener(listener)
    }

    fun setOnWillStartLoadingOlaMapListener(listener: OnWillStartLoadingMapListener?) {
        olaMapViewListenerManager?.setOnWillStartLoadingMapListener(listener)
    }
}
