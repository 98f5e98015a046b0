package com.ixtatix.maps.mapslibrary.listeners

import android.annotation.SuppressLint

import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * OlaMapsCameraListenerManager forwards camera events of the map to the registered listeners.
 */
@SuppressLint("LongLogTag")
open class OlaMapsCameraListenerManager(private val mapboxMap: MapboxMap?) :
    MapboxMap.OnCameraMoveStartedListener,
    MapboxMap.OnCameraMoveListener,
    MapboxMap.OnCameraMoveCanceledListener,
    MapboxMap.OnCameraIdleListener {

    private val tag = "OlaMapsCameraListenerManager"

    /**
     * Listeners can be changed only through the setters below, which also pass this manager to the
     * map, or through removeListeners.
     */
    var idleListener: OnCameraIdleListener? = null
        private set

    var moveListener: OnCameraMoveListener? = null
        private set

    var moveStartedListener: OnCameraMoveStartedListener? = null
        private set

    var moveCanceledListener: OnCameraMoveCanceledListener? = null
        private set

    /**
     * Only clears the stored listeners. The map still holds this manager, and later callbacks find
     * null listeners and do nothing.
     */
    fun removeListeners() {
        idleListener = null
        moveListener = null
        moveStartedListener = null
        moveCanceledListener = null
    }

    /**
     * The map call runs before the listener is stored, on every call. With a null map the listener
     * is still stored but nothing is passed to the map.
     */
    fun setOnCameraIdleListener(onCameraIdleListener: OnCameraIdleListener?) {
        mapboxMap?.addOnCameraIdleListener(this)
        idleListener = onCameraIdleListener
    }

    fun setOnCameraMoveCanceledListener(onOlaMapsCameraMoveCanceledListener: OnCameraMoveCanceledListener?) {
        mapboxMap?.addOnCameraMoveCancelListener(this)
        moveCanceledListener = onOlaMapsCameraMoveCanceledListener
    }

    fun setOnCameraMoveListener(onOlaMapsCameraMoveListener: OnCameraMoveListener?) {
        mapboxMap?.addOnCameraMoveListener(this)
        moveListener = onOlaMapsCameraMoveListener
    }

    fun setOnCameraMoveStartedListener(onCameraMoveListener: OnCameraMoveStartedListener?) {
        mapboxMap?.addOnCameraMoveStartedListener(this)
        moveStartedListener = onCameraMoveListener
    }

    /**
     * reason is passed to the listener unchanged. Every callback is skipped when its listener is
     * null.
     */
    override fun onCameraMoveStarted(reason: Int) {
        moveStartedListener?.onCameraMoveStarted(reason)
    }

    override fun onCameraMove() {
        moveListener?.onCameraMove()
    }

    override fun onCameraMoveCanceled() {
        moveCanceledListener?.onCameraMoveCanceled()
    }

    override fun onCameraIdle() {
        idleListener?.onCameraIdle()
    }

    /**
     * Interface definition for camera events.
     */
    interface OnCameraMoveStartedListener {

        /**
         * Called when a camera movement is started.
         *
         * @param reason the reason the camera started moving
         */
        fun onCameraMoveStarted(reason: Int)
    }

    /**
     * Interface definition for camera events.
     */
    interface OnCameraMoveListener {

        /**
         * Called during a camera movement.
         */
        fun onCameraMove()
    }

    /**
     * Interface definition for camera events.
     */
    interface OnCameraMoveCanceledListener {

        /**
         * Called when a current camera movement is cancelled.
         */
        fun onCameraMoveCanceled()
    }

    /**
     * Interface definition for camera events.
     */
    interface OnCameraIdleListener {

        /**
         * Called when the camera has gone idle.
         */
        fun onCameraIdle()
    }

}
