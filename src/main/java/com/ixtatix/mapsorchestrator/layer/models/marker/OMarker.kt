/*
 * Marker element holding position, rotation and alpha. Each setter assigns its field, and
 * notifyUpdated then passes the marker to onElementUpdated. Because that call goes through the
 * lateinit mapElementStateListener, the listener must be assigned before any setter runs or the
 * access throws. Setting a position also copies it into markerOptions.
 */
package com.ixtatix.mapsorchestrator.layer.models.marker

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.annotation.Keep
import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.layer.models.others.toOLatLng
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil

open class OMarker : MapElement {
    lateinit var markerOptions: OMarkerOptions
        private set
    /**
     * This field is lateinit, so getPosition throws until one of the setPosition overloads has
     * run.
     */
    private lateinit var position: OLatLng
    private var rotation = 0f
    private var alpha = 0f
    lateinit var mode: MarkerMode
        private set

    var visible = false
        private set

    var icon: Bitmap? = null
        private set

    var iconReady = false
        private set

    var bounds: RectF? = null
        private set

    private fun notifyUpdated() {
        mapElementStateListener.onElementUpdated(this)
    }

    @Keep
    fun getAlpha(): Float {
        return alpha
    }

    @Keep
    fun getPosition(): OLatLng {
        return position
    }

    @Keep
    fun getRotation(): Float {
        return rotation
    }

    @Keep
    fun setAlpha(alpha: Float) {
        LogUtil.logError(alpha.toString())
        this.alpha = alpha
        notifyUpdated()
    }

    @Keep
    fun setPosition(position: LatLng) {
        // Converts the LatLng with toOLatLng and delegates to the OLatLng overload, so both
        // overloads share one update path.
        setPosition(position.toOLatLng())
    }

    @Keep
    fun setRotation(rotation: Float) {
        LogUtil.logError(rotation.toString())
        this.rotation = rotation
        notifyUpdated()
    }

    /**
     * Subclasses get fresh default options, which are passed to the base class as its option
     * object and also kept as markerOptions.
     */
    protected constructor() : this(OMarkerOptions())

    private constructor(options: OMarkerOptions) : super(options) {
        markerOptions = options
    }

    @Keep
    fun setPosition(position: OLatLng) {
        this.position = position
        markerOptions.withLatLng(position)
        notifyUpdated()
    }
}
