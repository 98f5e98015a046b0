/*
 * Registers itself with a MapView for five load and render events and logs each one. Each
 * set...Listener method passes this same object to the MapView's matching addOn...Listener, and
 * each override logs under tag and then calls its matching getter. The class and its setters are
 * open so subclasses can change registration, while the getters are final. With a null MapView,
 * every registration is skipped and no callback ever arrives.
 */
package com.ixtatix.maps.mapslibrary.listeners

import android.util.Log

import com.mapbox.mapboxsdk.maps.MapView
import com.ixtatix.maps.mapslibrary.customui.OlaCustomMapView

/**
 * MapViewListenerManager handles the loading and rendering events of the map view.
 */
open class MapViewListenerManager(private val mapView: MapView?) :
    MapView.OnDidFailLoadingMapListener, MapView.OnDidFinishLoadingMapListener, MapView.OnDidFinishLoadingStyleListener,
    MapView.OnDidFinishRenderingMapListener, MapView.OnWillStartLoadingMapListener {

    /**
     * Log tag shared by all five callbacks.
     */
    private val tag = "MapViewListenerManager"

    /**
     * Each getter pairs with one of the five interfaces nested in OlaCustomMapView.
     */
    fun getFailLoadingListener(): OlaCustomMapView.OnDidFailLoadingMapListener? {
        return null
    }

    fun getFinishLoadingListener(): OlaCustomMapView.OnDidFinishLoadingMapListener? {
        return null
    }

    fun getRenderingListener(): OlaCustomMapView.OnDidFinishRenderingMapListener? {
        return null
    }

    fun getStyleLoadingListener(): OlaCustomMapView.OnDidFinishLoadingStyleListener? {
        return null
    }

    fun getWillStartListener(): OlaCustomMapView.OnWillStartLoadingMapListener? {
        return null
    }

    /**
     * Hands this manager to the MapView as the listener, so the MapView calls onDidFailLoadingMap
     * below when loading fails.
     */
    open fun setOnDidFailLoadingMapListener(listener: OlaCustomMapView.OnDidFailLoadingMapListener?) {
        mapView?.addOnDidFailLoadingMapListener(this)
    }

    open fun setOnDidFinishLoadingMapListener(listener: OlaCustomMapView.OnDidFinishLoadingMapListener?) {
        mapView?.addOnDidFinishLoadingMapListener(this)
    }

    open fun setOnDidFinishLoadingStyleListener(listener: OlaCustomMapView.OnDidFinishLoadingStyleListener?) {
        mapView?.addOnDidFinishLoadingStyleListener(this)
    }

    open fun setOnDidFinishRenderingMapListener(listener: OlaCustomMapView.OnDidFinishRenderingMapListener?) {
        mapView?.addOnDidFinishRenderingMapListener(this)
    }

    /**
     * Same pattern as the setters above; calling any setter twice calls addOn...Listener twice
     * with this object.
     */
    open fun setOnWillStartLoadingMapListener(listener: OlaCustomMapView.OnWillStartLoadingMapListener?) {
        mapView?.addOnWillStartLoadingMapListener(this)
    }

    override fun onWillStartLoadingMap() {
        Log.d(tag, " onWillStartLoadingMap ")
        getWillStartListener()
    }

    override fun onDidFinishLoadingMap() {
        Log.d(tag, " onDidFinishLoadingMap ")
        getFinishLoadingListener()
    }

    override fun onDidFailLoadingMap(errorMessage: String?) {
        Log.d(tag, " onDidFailLoadingMap ")
        getFailLoadingListener()
    }

    /**
     * fully comes from the MapView and is only received here.
     */
    override fun onDidFinishRenderingMap(fully: Boolean) {
        Log.d(tag, " onDidFinishRenderingMap ")
        getRenderingListener()
    }

    override fun onDidFinishLoadingStyle() {
        Log.d(tag, " onDidFinishLoadingStyle ")
        getStyleLoadingListener()
    }

}
