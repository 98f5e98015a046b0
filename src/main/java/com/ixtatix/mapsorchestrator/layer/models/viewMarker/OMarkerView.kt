/*
 * Wraps an OMarkerViewOptions as a map element whose position and rotation can change after
 * creation. The constructor reads values from the options once, so anchor, selection, view and
 * rotation-lock flags keep those first values. Each setter writes the new value to both the local
 * field and the shared options, then refresh reports the element through mapElementStateListener.
 */
package com.ixtatix.mapsorchestrator.layer.models.viewMarker

import androidx.annotation.Keep

import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.layer.models.others.toMapLatLng
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil

open class OMarkerView (oMarkerViewOptions: OMarkerViewOptions) :
    MapElement(oMarkerViewOptions) {
    private var position: OLatLng = oMarkerViewOptions.latLnt
    private var rotation = oMarkerViewOptions.rotation
    private var alpha = oMarkerViewOptions.alpha
    /**
     * This is the same object passed to the constructor, not a copy, so the setters also change
     * the caller's options.
     */
    val options = oMarkerViewOptions
    val anchor = oMarkerViewOptions.anchor
    val isSelected = oMarkerViewOptions.isSelected
    val isEnabled2 = false
    private val view = oMarkerViewOptions.view
    val isDisableMapRotation = oMarkerViewOptions.isDisableMapRotation

    /**
     * Runs last in each setter, so listeners see the element only after both copies hold the new
     * value.
     */
    private fun refresh() {
        mapElementStateListener.onElementUpdated(this)
    }
    @Keep
    fun alpha(alpha: Float) {
    }
    @Keep
    fun getPosition(): LatLng {
        return position.toMapLatLng()
    }
    @Keep
    fun getRotation(): Float {
        return rotation
    }
    @Keep
    fun setPosition(oLatLng: OLatLng) {
        LogUtil.logTagged("noddy3", "setPosition olatLng $oLatLng")
        position = oLatLng
        options.withLatLng(oLatLng)
        refresh()
    }
    @Keep
    fun setRotation(rotation: Float) {
        LogUtil.logTagged("noddy3", "setRotation rotation $rotation")
        this.rotation = rotation
        options.rotation = rotation
        refresh()
    }

    @Keep
    fun setPosition(latLng: LatLng) {
        LogUtil.logTagged("noddy3", "setPosition latLng $latLng")
        setPosition(latLng.toOLatLng())
    }

}
