/*
 * Keeps a single pin view centered over the map view and rebuilds it from stored
 * FloatingPinOptions. show is the only path that builds the pin: it detaches the previous view,
 * inflates a fresh one and attaches it. updateLocation and updateIcon call show again with the
 * stored options. While pinOptions is null, either before the first show or after reset, those two
 * updates do nothing.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.ixtatix.maps.LayoutIds
import com.ixtatix.maps.ViewIds
import com.ixtatix.maps.mapslibrary.extensions.toLatLng
import com.ixtatix.maps.mapslibrary.models.FloatingPinOptions
import com.ixtatix.maps.mapslibrary.models.OlaLatLng

class FloatingPinManager(private val context: Context,
                                  private val mapView : MapView?,
                                  private val mapboxMap : MapboxMap?,
                                  private val markerViewManager : MarkerManager?) {

    private var pinOptions: FloatingPinOptions? = null
    private var pinLocation : LatLng? = null
    private var pinView : View? = null


    private fun createLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
    }

    /**
     * context must be an Activity, or the cast throws. A bottom padding of 0 gives plain centered
     * wrap-content params. Any other value goes through setPadding2, which makes the view taller
     * while it stays centered. For example, a padding of 80 puts the image 40 px above the map
     * center.
     */
    fun show(floatingPinOptions : FloatingPinOptions){
        removeFromMap()
        this.pinOptions = floatingPinOptions
        val inflater = (context as Activity).layoutInflater
        pinView = inflater.inflate(LayoutIds.floatingPin , null)

        val pinImageView = pinView?.findViewById<ImageView>(ViewIds.floatingPinImage)
        pinImageView?.setImageResource(floatingPinOptions.getIcon())
        if(floatingPinOptions.getBottomPadding()==0){
            val layoutParams = createLayoutParams()
            pinView?.layoutParams = layoutParams
        }else{
            setPadding2(0, 0, 0, floatingPinOptions.getBottomPadding())
        }
        mapView?.addView(pinView)
    }

    /**
     * Records bottom in the stored options first, so later rebuilds through show keep it, then
     * pads and recenters the pin. If the inflated root is not a FrameLayout, the cast throws and
     * the exception is printed and swallowed. The options stay updated but the layout params are
     * not set.
     */
    fun setPadding2(left: Int, top: Int, right: Int, bottom: Int) {
        try {
            this.pinOptions?.setBottomPadding(bottom)
            val layoutParams = createLayoutParams()
            (pinView as FrameLayout).setPadding(left, top, right, bottom)
            pinView?.layoutParams = layoutParams
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only drops the references. An attached pin stays in mapView unless removeFromMap ran before.
     */
    fun reset(){
        this.pinView = null
        this.pinLocation = null
        this.pinOptions = null
    }
    fun removeFromMap() {
        mapView?.removeView(pinView)
    }

    /*
     * Moves to the new location when allowed, then shows the pin again
     * @param location : The new location of the pin
     * @param shouldUpdateMovement : A boolean flag to check if the camera should move to the new location
    */
    fun updateLocation(location: OlaLatLng?, shouldUpdateMovement: Boolean){
        // The camera moves only when both the argument and the stored options allow it and the
        // location converts to a LatLng. The pin is then rebuilt through show, which inflates a
        // new view each time.
        if (shouldUpdateMovement && pinOptions?.isShouldUpdateMovement() == true) {
            location?.let {
                it.toLatLng()?.let { latLng ->
                    markerViewManager?.moveCameraTo(latLng)
                }
            }
        }
        pinOptions?.let { options ->
            show(floatingPinOptions = options)
        }
    }

    /**
     * Mutates the stored options in place, then rebuilds the pin so the new icon and size take
     * effect.
     */
    fun updateIcon(@DrawableRes icon: Int, iconSize: Float){
        pinOptions?.setIcon(icon)
        pinOptions?.setIconSize(iconSize)
        pinOptions?.let { options ->
            show(floatingPinOptions = options)
        }
    }
}
