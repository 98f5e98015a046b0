/*
 * Holds one marker view drawn over the map together with its position, rotation and info-window
 * state, and forwards changes to a MarkerViewListener. Setting infoWindowState moves the arrow of
 * a BubbleLayout info window before the new value is stored. The notify methods call the listener
 * only when one is set. Equality and hashing use only the constructor properties, so the
 * info-window fields, offsetFactor and listener never affect them.
 */
package com.ixtatix.mapsorchestrator.overlay.view

import android.animation.ValueAnimator
import android.graphics.Point
import android.graphics.PointF
import android.view.View

import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.overlay.view.infowindow.InfoWindowPosition
import com.ixtatix.mapsorchestrator.overlay.view.infowindow.layout.BubbleLayout

class MarkerViewItem(
    val view: View,
    var latLng: OLatLng,
    private val markerId: String,
    val isPickUpPin: Boolean,
    val anchor: PointF,
    var rotation: Float,
    val isDisableMapRotation: Boolean
) {
    var offsetFactor = 0.5f
    var infoWindowScreenPoint: Point? = null
    var infoWindowView: View? = null
    var isInfoWindowShown = false
        private set

    var infoWindowAnimator: ValueAnimator? = null
    var infoWindowState = InfoWindowPosition.TOP_LEFT
        set(infoWindowState) {
            applyInfoWindowState(infoWindowState)
            field = infoWindowState
        }
    var listener: MarkerViewListener? = null

    /** Whether the info window is animating. */
    var isInfoWindowAnimating = false

    private fun applyInfoWindowState(infowindowState: InfoWindowPosition) {
        // Setting the state it already has does nothing.
        if (this.infoWindowState != infowindowState) {
            // Only a BubbleLayout gets its arrow moved; for other views only the state is stored.
            // A view attached later keeps its arrow until the next state change.
            if (infoWindowView is BubbleLayout) {
                // Each state picks one arrow: TOP_LEFT shows the bottom-right arrow, BOTTOM_LEFT
                // the bottom-left, TOP_RIGHT the top-left and BOTTOM_RIGHT the top-right.
                when (infowindowState) {
                    InfoWindowPosition.TOP_LEFT -> {
                        (infoWindowView as BubbleLayout).showBottomRightArrow()
                    }

                    InfoWindowPosition.BOTTOM_LEFT -> {
                        (infoWindowView as BubbleLayout).showBottomLeftArrow()
                    }

                    InfoWindowPosition.TOP_RIGHT -> {
                        (infoWindowView as BubbleLayout).showTopLeftArrow()
                    }

                    InfoWindowPosition.BOTTOM_RIGHT -> {
                        (infoWindowView as BubbleLayout).showTopRightArrow()
                    }
                }

            }
        }

    }


    fun notifyMarkerViewUpdated() {
        // Does nothing while no listener is set.
        listener?.onMarkerViewUpdated(this);
    }

    fun notifyInfoViewUpdated() {
        // Passes the current info window view, which may still be null.
        listener?.onInfoViewUpdated(this.infoWindowView);
    }


    /**
     * This is the only way to change isInfoWindowShown from outside. It stores the flag and
     * notifies no listener.
     */
    fun setInfoWindowShown(isInfoWindowShown: Boolean) {
        this.isInfoWindowShown = isInfoWindowShown
    }


    /**
     * equals method
     *
     * @param other the reference object with which to compare.
     * @return `true` if this object is the same as the obj argument; `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MarkerViewItem) {
            return false
        }
        if (view != other.view) {
            return false
        }
        if (latLng != other.latLng) {
            return false
        }
        if (markerId != other.markerId) {
            return false
        }
        if (isPickUpPin != other.isPickUpPin) {
            return false
        }
        if (anchor != other.anchor) {
            return false
        }
        // Float.compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Float.hashCode used below.
        if (rotation.compareTo(other.rotation) != 0) {
            return false
        }
        if (isDisableMapRotation != other.isDisableMapRotation) return false
        return true
    }

    /**
     * hashCode method
     * @return hash code value to consistent with the behavior of the equals() method.
     */
    override fun hashCode(): Int {
        // Combines the same seven fields as equals. Because latLng and rotation are var, changing
        // either while the item is in a hash set or is a map key changes its hash.
        var result = view.hashCode()
        result = 31 * result + latLng.hashCode()
        result = 31 * result + markerId.hashCode()
        result = 31 * result + (if (isPickUpPin) 1 else 0)
        result = 31 * result + anchor.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + (if (isDisableMapRotation) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MarkerViewItem(view=$view, latLng=$latLng, markerId=$markerId, isPickUpPin=$isPickUpPin, anchor=$anchor, rotation=$rotation, isDisableMapRotation=$isDisableMapRotation)"
    }


}
