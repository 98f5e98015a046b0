/*
 * Drives the camera of a possibly null MapboxMap, turning library camera types into Mapbox camera
 * updates and reading the current position back. Each method reaches the map through safe calls,
 * so with no map the moves do nothing and getCameraPosition returns null. Moves that pass a
 * callback use CameraManagerCallback, which only logs how the move ended. No camera state is kept
 * here; each call reads or replaces the map's own position.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.annotation.SuppressLint
import android.util.Log
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.ixtatix.maps.mapslibrary.camera.OlaCameraPosition
import com.ixtatix.maps.mapslibrary.camera.OlaCameraUpdate
import com.ixtatix.maps.mapslibrary.extensions.toLatLng
import com.ixtatix.maps.mapslibrary.extensions.toLatLngBounds
import com.ixtatix.maps.mapslibrary.extensions.toOlaLatLng

@SuppressLint("LogNotTimber")
class CameraManager(private val mapboxMap: MapboxMap?) {

    /**
     * Logs which call's move ended and how; for example, a finished animateCamera logs "easeCamera
     * --> onFinish" under the tag CameraManager.
     */
    private class CameraManagerCallback(private val calledMethod : String) : MapboxMap.CancelableCallback {
        override fun onCancel() {
            Log.d("CameraManager", "$calledMethod --> onCancel")
        }

        override fun onFinish() {
            Log.d("CameraManager", "$calledMethod --> onFinish")
        }
    }
    private fun createCallback(calledMethod: String): MapboxMap.CancelableCallback {
        return CameraManagerCallback(calledMethod)
    }

    /**
     * Fits the camera to the update's bounds, keeping the four paddings clear at the screen edges,
     * and eases there over duration milliseconds with easeCamera. The call holds this instance's
     * lock, as do setMapPadding and updateCameraPosition.
     */
    @Synchronized
    fun animateCamera(olaCameraUpdate: OlaCameraUpdate, duration: Int) {
        val cu =
            CameraUpdateFactory.newLatLngBounds(
                olaCameraUpdate.olaLatLngBounds.toLatLngBounds(),
                olaCameraUpdate.paddingLeft,
                olaCameraUpdate.paddingTop,
                olaCameraUpdate.paddingRight,
                olaCameraUpdate.paddingBottom
            )
        mapboxMap?.easeCamera(cu, duration, createCallback("easeCamera"))
    }

    /**
     * Eases to latLng at the given zoom over a fixed 3000 ms with no callback. buildCameraPosition
     * sets bearing and tilt to 0, so a rotated or tilted map ends up facing north and flat.
     */
    fun moveCamera(latLng: LatLng, zoom: Double) {
        mapboxMap?.easeCamera(CameraUpdateFactory.newCameraPosition(buildCameraPosition(latLng, zoom)), 3000)
    }

    private fun buildCameraPosition(latLng: LatLng, zoom: Double): CameraPosition {
        return CameraPosition.Builder()
            .target(latLng)
            .zoom(zoom)
            .bearing(0.0)
            .tilt(0.0)
            .build()
    }

    /**
     * Copies only target, zoom, bearing and tilt. Returns null when the map, its camera position,
     * its target or the toOlaLatLng result is null.
     */
    fun getCameraPosition(): OlaCameraPosition? {
        return mapboxMap?.cameraPosition?.let { cameraPosition ->
            cameraPosition.target?.let {
                it.toOlaLatLng()?.let { target ->
                    OlaCameraPosition.Builder()
                        .setTarget(target)
                        .setZoomLevel(cameraPosition.zoom)
                        .setBearing(cameraPosition.bearing)
                        .setTilt(cameraPosition.tilt)
                        .build()
                }
            }
        }
    }

    /**
     * Changes the padding while keeping the current target, zoom and tilt, animating over 200 ms.
     * Tilt falls back to 0.0. With no map or camera position, the zoom elvis returns before
     * anything is built.
     */
    @Synchronized
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // For example, it logs "padding :0-120-0-300" for left 0, top 120, right 0 and bottom 300.
        Log.d("PaddingIssue", "padding :" + left.toString() + "-" + top.toString() + "-" + right.toString() + "-" + bottom.toString())
        val cameraposition = CameraPosition.Builder()
            .target(mapboxMap?.cameraPosition?.target)
            .zoom(mapboxMap?.cameraPosition?.zoom ?: return)
            .tilt(mapboxMap?.cameraPosition?.tilt ?: 0.0)
            .padding(left.toDouble(), top.toDouble(), right.toDouble(), bottom.toDouble())
            .build()


        cameraposition?.let {
            mapboxMap?.animateCamera(
                CameraUpdateFactory.newCameraPosition(it),
                200,
                createCallback("setMapPadding")
            )
        }
    }

    /**
     * paddingStart and paddingEnd are passed as the builder's left and right values, and the ease
     * duration comes from the position itself. A null target, or one that toLatLng turns into
     * null, leaves the builder's target null.
     */
    @Synchronized
    fun updateCameraPosition(olaCameraPosition: OlaCameraPosition) {
        val cameraposition = CameraPosition.Builder()
            .target(olaCameraPosition.target?.toLatLng())
            .zoom(olaCameraPosition.zoomLevel)
            .bearing(olaCameraPosition.bearing)
            .tilt(olaCameraPosition.tilt)
            .padding(
                olaCameraPosition.paddingStart.toDouble(),
                olaCameraPosition.paddingTop.toDouble(),
                olaCameraPosition.paddingEnd.toDouble(),
                olaCameraPosition.paddingBottom.toDouble()
            )
            .build()

        mapboxMap?.easeCamera(
            CameraUpdateFactory.newCameraPosition(cameraposition),
            olaCameraPosition.duration,
            createCallback("updateCameraPosition")
        )
    }

}
