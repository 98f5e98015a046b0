/*
 * Builds the settings for a view-based marker through chained with* calls that each return the
 * same instance. Defaults are rotation 0, alpha 1, anchor at 0.5, 0.5, no view and rotation lock
 * off. The position has no default: withLatLng must run before OMarkerView reads it in its
 * constructor. The bitmap and view calls all write one view field, so the last of them called
 * decides the marker's view.
 */
package com.ixtatix.mapsorchestrator.layer.models.viewMarker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View

import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.mapsorchestrator.layer.models.OMapElementOption
import com.ixtatix.mapsorchestrator.layer.models.marker.InfoWindowOptions
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.utils.bitmapToView

class OMarkerViewOptions : OMapElementOption() {
    /**
     * lateinit: reading this before either withLatLng call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var latLnt: OLatLng
    var infoWindowOptions: InfoWindowOptions? = null
        private set
    var rotation = 0f
    var alpha = 1f
        private set
    var anchor = PointF(0.5f, 0.5f)
        private set
    var isSelected = false
        private set
    var view: View? = null
        private set
    var isDisableMapRotation = false
        private set
    var resId: Int =0
        private set

    /**
     * Converts with this package's toOLatLng, taking a as lat and b as lng, and stores the result.
     */
    fun withLatLng(latLnt: LatLng): OMarkerViewOptions {
        this.latLnt = latLnt.toOLatLng()
        return this
    }
    fun withLatLng(latLnt: OLatLng): OMarkerViewOptions {
        this.latLnt = latLnt
        return this
    }
    fun withRotation(rotation: Float): OMarkerViewOptions {
        this.rotation = rotation
        return this
    }
    fun withResId(resId: Int): OMarkerViewOptions {
        this.resId = resId
        return this
    }

    /**
     * bitmapToView can return null, and then this call leaves the view unset even if one was set
     * before.
     */
    fun withBitmap(bitmap: Bitmap, context: Context): OMarkerViewOptions {
        view = bitmap.bitmapToView(context)
        return this
    }
    fun withElevatedBitmap(bitmap: Bitmap, context: Context, elevation : Int): OMarkerViewOptions {
        val v = bitmap.bitmapToView(context)
        // Elevation is applied in pixels. Clearing the outline provider leaves the view with no
        // outline, so this elevation casts no shadow.
        v?.elevation = elevation.toFloat()
        v?.outlineProvider = null
        view = v
        return this
    }
    fun withView(view: View): OMarkerViewOptions {
        this.view = view
        return this
    }

    /**
     * Named like a setter, but it returns this so it can be chained with the with* calls.
     */
    fun setDisableMapRotation(isDisableMapRotation: Boolean): OMarkerViewOptions {
        this.isDisableMapRotation = isDisableMapRotation
        return this
    }


}
