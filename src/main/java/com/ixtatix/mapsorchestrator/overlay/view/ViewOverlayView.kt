/*
 * Keeps the marker list and the frame's child views in step. addMarkerView attaches a marker and
 * its info window and registers for updates; removeMarkerView and clearViews detach them. Every
 * repositioning goes through invalidateOverlay. Camera callbacks, bounds changes and item updates
 * all trigger it. It reaches the map only through the holder's weak reference, so nothing moves
 * until setMapHolder has been called.
 */
package com.ixtatix.mapsorchestrator.overlay.view

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.mapsorchestrator.overlay.contract.GoogleMapHolder

/**
 * Lays marker views over the map: each view is moved so that its anchor sits on the screen point
 * of its position, and turned with the map unless it opts out. An info window, when shown, sits
 * above its marker. The pick-up pin's screen point is reported on every layout.
 */
class ViewOverlayView(context: Context) : FrameLayout(context), MarkerViewListener {
    private var mapHolder: GoogleMapHolder? = null
    private val items = ArrayList<MarkerViewItem>()
    /**
     * When this is null, every marker is shown. Otherwise, a marker whose screen point lies
     * outside the rect is made INVISIBLE but keeps its layout space.
     */
    private var visibleBounds: Rect? = null
    private var pickUpPinListener: ((Point?) -> Unit)? = null

    init {
        // Turning off clipping keeps rotated or translated marker views from being cut off.
        clipChildren = false
    }

    fun setMapHolder(holder: GoogleMapHolder) {
        mapHolder = holder
    }

    fun onMapAttached() {
        invalidateOverlay()
    }

    fun onCameraIdle() {
        invalidateOverlay()
    }

    fun onCameraMoveStarted(reason: Int) {
    }

    fun onCameraMove() {
        invalidateOverlay()
    }

    fun setVisibleBounds(bounds: Rect?) {
        visibleBounds = bounds
        invalidateOverlay()
    }

    fun setPickUpPinListener(listener: (Point?) -> Unit) {
        pickUpPinListener = listener
    }

    fun addMarkerView(item: MarkerViewItem) {
        items.add(item)
        item.listener = this
        attach(item.view)
        item.infoWindowView?.let { attach(it) }
        invalidateOverlay()
    }

    fun removeMarkerView(item: MarkerViewItem) {
        items.remove(item)
        item.listener = null
        removeView(item.view)
        item.infoWindowView?.let { removeView(it) }
    }

    fun clearViews() {
        for (item in items) {
            // Listeners are dropped first, so cleared items no longer call back into this view.
            item.listener = null
        }
        items.clear()
        removeAllViews()
    }

    override fun onMarkerViewUpdated(markerViewItem: MarkerViewItem) {
        invalidateOverlay()
    }

    override fun onInfoViewUpdated(view: View?) {
        view?.let { attach(it) }
        invalidateOverlay()
    }

    private fun attach(view: View) {
        // A view can have only one parent. So a view already attached here is skipped, and a view
        // attached elsewhere is detached from that parent before addView.
        if (view.parent === this) return
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Moves every view to its current screen point. Without a map nothing moves.
     */
    fun invalidateOverlay() {
        val map = mapHolder?.googleMapWeakReference?.get() ?: return
        val projection = map.projection
        val bearing = map.cameraPosition.bearing
        for (item in items) {
            val point = projection.toScreenLocation(LatLng(item.latLng.lat, item.latLng.lng))
            val view = item.view
            view.pivotX = item.anchor.x * view.width
            view.pivotY = item.anchor.y * view.height
            // Example: anchor (0.5, 1), a 40x60 view and point (300, 500) give pivot (20, 60) and
            // translation (280, 440). The bottom centre then sits on the point, and rotation turns
            // about it.
            view.translationX = point.x - item.anchor.x * view.width
            view.translationY = point.y - item.anchor.y * view.height
            // Subtracting the bearing keeps the marker aligned with the map. For example, rotation
            // 90 under bearing 30 gives 60.
            view.rotation = if (item.isDisableMapRotation) item.rotation else item.rotation - bearing
            val bounds = visibleBounds
            view.visibility = if (bounds == null || bounds.contains(point.x, point.y)) View.VISIBLE else View.INVISIBLE
            val infoWindow = item.infoWindowView
            if (infoWindow != null) {
                infoWindow.visibility = if (item.isInfoWindowShown) View.VISIBLE else View.GONE
                // With that marker and a 100x40 window, the window goes to (250, 400), centred
                // just above the marker's top edge.
                val infoPoint = Point(
                    point.x - infoWindow.width / 2,
                    point.y - (item.anchor.y * view.height).toInt() - infoWindow.height
                )
                infoWindow.translationX = infoPoint.x.toFloat()
                infoWindow.translationY = infoPoint.y.toFloat()
                item.infoWindowScreenPoint = infoPoint
            }
            if (item.isPickUpPin) {
                // The point is reported on every pass, whether or not it moved.
                pickUpPinListener?.invoke(point)
            }
        }
    }
}
