package com.ixtatix.maps.navigation.ui.v5.map

import android.annotation.SuppressLint
import android.location.Location
import com.ixtatix.maps.navigation.ui.v5.camera.NavigationCamera
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.MapboxMapOptions

/**
 * The map of the navigation view: its camera, padding, zoom limits and the location puck.
 * The navigation camera is made once the location component is active.
 */
class NavigationMap(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    private val useDefaultLocationEngine: Boolean
) {
    private var paddingAdjustor: MapPaddingAdjustor? = MapPaddingAdjustor(mapboxMap)
    private var camera: NavigationCamera? = null
    private var cameraChangeListener: MapboxMap.OnCameraMoveListener? = null
    private var renderMode = 0
    private var renderModePending = false

    /**
     * The last location of the puck, or null before the location component has one.
     */
    val lastKnownLocation: Location?
        @SuppressLint("MissingPermission")
        get() {
            val component = mapboxMap.locationComponent
            return if (component.isLocationComponentActivated) component.lastKnownLocation else null
        }

    fun retrieveMap(): MapboxMap = mapboxMap

    fun retrieveMapView(): MapView = mapView

    fun isUsingDefaultLocationEngine(): Boolean = useDefaultLocationEngine

    /**
     * The location puck's render mode, applied once the location component is active.
     */
    fun setRenderMode(mode: Int) {
        renderMode = mode
        renderModePending = true
        applyPendingRenderMode()
    }

    private fun applyPendingRenderMode() {
        val component = mapboxMap.locationComponent
        if (renderModePending && component.isLocationComponentActivated) {
            component.renderMode = renderMode
            renderModePending = false
        }
    }

    fun setPaddingAdjustor(adjustor: MapPaddingAdjustor?) {
        paddingAdjustor = adjustor
    }

    fun applyMapOptions(options: MapboxMapOptions?) {
        options ?: return
        mapboxMap.uiSettings.isCompassEnabled = options.compassEnabled
        mapboxMap.uiSettings.isLogoEnabled = options.logoEnabled
        mapboxMap.uiSettings.isAttributionEnabled = options.attributionEnabled
    }

    fun setCameraChangeListener(listener: MapboxMap.OnCameraMoveListener?) {
        cameraChangeListener?.let { mapboxMap.removeOnCameraMoveListener(it) }
        cameraChangeListener = listener
        listener?.let { mapboxMap.addOnCameraMoveListener(it) }
    }

    /**
     * Limits the zoom of the given map; a null map changes nothing.
     */
    fun setZoomLimits(map: MapboxMap?, minZoom: Double, maxZoom: Double) {
        map ?: return
        map.setMinZoomPreference(minZoom)
        map.setMaxZoomPreference(maxZoom)
    }

    fun setOverviewPadding(padding: IntArray) {
        paddingAdjustor?.updateOverviewPadding(padding)
        paddingAdjustor?.setOverview(true)
    }

    fun setNavigationPadding(padding: IntArray) {
        paddingAdjustor?.updateNavigationPadding(padding)
        paddingAdjustor?.setOverview(false)
    }

    /**
     * Sets how the camera follows the puck; before the location component is active nothing
     * follows.
     */
    fun updateCameraTrackingMode(mode: Int) {
        retrieveCamera()?.setTrackingMode(mode)
    }

    private fun retrieveCamera(): NavigationCamera? {
        applyPendingRenderMode()
        if (camera == null) {
            val component = mapboxMap.locationComponent
            if (component.isLocationComponentActivated) {
                camera = NavigationCamera(mapboxMap, component)
            }
        }
        return camera
    }

    fun onStart() {
        applyPendingRenderMode()
        camera?.onStart()
    }

    fun onStop() {
        camera?.onStop()
    }

    fun onDestroy() {
        setCameraChangeListener(null)
        camera = null
        paddingAdjustor = null
    }
}
