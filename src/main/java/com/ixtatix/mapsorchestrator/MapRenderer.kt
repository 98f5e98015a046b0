/*
 * Keeps the app's own map elements (markers, view markers and polylines) in step with overlay
 * views drawn above a Google map, and holds back work until the map exists. Callers go through
 * addElement, updateElement and removeElement, which dispatch by element type. Until
 * onGoogleMapAdded sets mapReady, adds and settings such as padding, viewport, blue dot position
 * and zoom targets are parked in preRenderBuffer, then replayed in one flush. Drawn elements are
 * tracked in three tag-keyed maps so that later updates and removals find their overlay items.
 * setOverlayLayout must run before onGoogleMapAdded or any call that touches the overlay views,
 * since those lateinit fields would otherwise throw.
 */
package com.ixtatix.mapsorchestrator

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.View
import com.google.android.m4b.maps.CameraUpdateFactory
import com.google.android.m4b.maps.GoogleMap
import com.google.android.m4b.maps.model.LatLngBounds
import com.ixtatix.mapsorchestrator.layer.models.MapElement
import com.ixtatix.mapsorchestrator.layer.models.camera.OPadding
import com.ixtatix.mapsorchestrator.layer.models.marker.MarkerMode
import com.ixtatix.mapsorchestrator.layer.models.marker.OMarker
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng
import com.ixtatix.mapsorchestrator.layer.models.others.toMapLatLng
import com.ixtatix.mapsorchestrator.layer.models.polyline.OPolyline
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView
import com.ixtatix.mapsorchestrator.overlay.OverlayLayout
import com.ixtatix.mapsorchestrator.overlay.PolylineOverlayView
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineDelegate
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineOverlay
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil
import com.ixtatix.mapsorchestrator.overlay.view.MarkerItem
import com.ixtatix.mapsorchestrator.overlay.view.MarkerOverlayView
import com.ixtatix.mapsorchestrator.overlay.view.MarkerType
import com.ixtatix.mapsorchestrator.overlay.view.MarkerViewItem
import com.ixtatix.mapsorchestrator.overlay.view.ViewOverlayView
import com.ixtatix.mapsorchestrator.utils.animateToColor
import com.ixtatix.mapsorchestrator.utils.inflateView
import com.ixtatix.mapsorchestrator.utils.viewToBitmap

/**
 * Registers itself as the move listener of every marker item it creates, so any item move redraws
 * the marker overlay through onPositionChanged.
 */
class MapRenderer(private val context: Context) : MarkerItem.PositionListener {

    /**
     * False until onGoogleMapAdded; the add, padding, bounds, blue dot, removal of the blue dot
     * and zoom methods branch on it to act now or buffer.
     */
    private var mapReady: Boolean = false
    /**
     * Collects work received before the map is ready; flushPreRenderBuffer replays it and then
     * clears it.
     */
    private val preRenderBuffer: PreRenderBuffer = PreRenderBuffer()

    /**
     * Assigned only in setOverlayLayout; reading any of these four before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var overlayLayout: OverlayLayout
    private lateinit var polylineOverlayView: PolylineOverlayView
    private lateinit var viewOverlayView: ViewOverlayView
    private lateinit var markerOverlayView: MarkerOverlayView

    /**
     * Created on the first updateBlueDot after the map is ready; its anchor is the start point the
     * pick-up pin listener uses for the dash line.
     */
    private var blueDotItem: MarkerItem? = null
    /**
     * When non-null, updateDashPath and the pick-up pin listener move its endpoints, and
     * removePolyline sets it back to null.
     */
    private var dashPolyline: PolylineOverlay? = null

    private lateinit var googleMap: GoogleMap

    /**
     * A tag present here counts as drawn, which is how addMarker and flushPreRenderBuffer avoid
     * drawing the same marker twice.
     */
    private val markerItems = HashMap<String, MarkerItem>()
    /**
     * Same tag rule for view markers; updateMarkerView and removeMarkerView look their items up
     * here.
     */
    private var markerViews = HashMap<String, MarkerViewItem>()
    private val polylines = HashMap<String, PolylineDelegate>()

    /**
     * Reprojects the dash line's two geographic points to screen pixels, because the projection
     * changes whenever the camera moves. It acts only while the line is hidden and has exactly two
     * points; a visible line is steered by the pick-up pin listener instead.
     */
    private fun updateDashPath() {
        dashPolyline?.apply {
            if (!isVisible && points.size == 2) {
                val startPoint = markerOverlayView.toScreenPoint(points[0])
                val endPoint = markerOverlayView.toScreenPoint(points[1])
                dashPolyline?.setEndpoints(startPoint, endPoint)
            }
        }
    }

    /***** Functions for updating map elements *****/
    private fun updateMarker(oMarker: OMarker) {
        // No item for the tag means the marker was never drawn here or has been removed, possibly
        // by another layer sharing the element; that case only logs.
        val markerItem = markerItems[oMarker.tag]

        if (markerItem != null) {
            val latLng = oMarker.markerOptions.latLnt
            markerItem.setAlpha(oMarker.getAlpha())
            markerItem.setRight(oMarker.getRotation())
            // Alpha and rotation are copied before the move so the item is drawn at its new place
            // with the new look.
            markerOverlayView.moveMarkerTo(latLng, markerItem)

            val infoView = oMarker.markerOptions.infoWindowOptions?.view
            // The info window is rendered to a bitmap only when the icon is ready and a view
            // exists; otherwise the rendered bitmap is set to null.
            if (oMarker.iconReady && infoView != null) {
                markerItem.setRenderedBitmap(viewToBitmap(infoView))
                markerItem.setInfoView(infoView)
                // Null bounds return here after the bitmap and info view were already set, so the
                // item keeps whatever bounds it had.
                markerItem.setBounds(oMarker.bounds ?: return)
            } else {
                markerItem.setRenderedBitmap(null)
            }
        } else {
            LogUtil.logDebug("Shared marker reference that was cleared by another layer.")
        }
    }

    private fun updateMarkerView(oMarkerView: OMarkerView) {
        val customMarkerView = markerViews[oMarkerView.tag]

        if (customMarkerView != null) {
            val latLng = oMarkerView.options.latLnt
            customMarkerView.latLng = latLng

            var view: View? = oMarkerView.options.infoWindowOptions?.view
            // A disabled element loses its info window even when its options still carry a view.
            if (!oMarkerView.isEnabled() || view == null) {
                view = null
            }
            if (view != null) {
                // notifyInfoViewUpdated fires only when the incoming view differs from the one
                // already attached.
                if (customMarkerView.infoWindowView != view) {
                    customMarkerView.notifyInfoViewUpdated()
                }
                customMarkerView.infoWindowView = view
                customMarkerView.setInfoWindowShown(true)
            } else {
                customMarkerView.setInfoWindowShown(false)
            }
            customMarkerView.rotation = oMarkerView.getRotation()

            LogUtil.logTagged("noddy", "ViewOverlayView onCameraMoved() called 1")
            // One invalidation after position, window and rotation are all set redraws them
            // together.
            viewOverlayView.invalidateOverlay()
        } else {
            LogUtil.logDebug("Shared marker reference that was cleared by another layer.")
        }
    }

    private fun updatePolyline(oPolyline: OPolyline) {
        val polylineDelegate = polylines[oPolyline.tag]

        if (polylineDelegate != null) {

            // Only PolylineOverlay delegates are updated in place; any other delegate kind is
            // removed and handed to drawPolyline again.
            if (polylineDelegate is PolylineOverlay) {
                // Null points end the update with nothing changed, and lists whose size is not 2
                // are ignored.
                val points = oPolyline.points ?: return
                if (points.size == 2) {
                    // Clearing first means the delegate holds exactly the two new points rather
                    // than accumulating old ones.
                    polylineDelegate.points.clear()
                    points.forEach {
                        polylineDelegate.points.add(it)
                    }
                    if (!polylineDelegate.isVisible) {
                        // Never returns: updating a hidden polyline overlay is not supported.
                        oPolyline.notSupported()
                    }
                    // Projection goes through markerOverlayView, so the screen endpoints depend on
                    // the camera at the moment of the call.
                    val startPoint = markerOverlayView.toScreenPoint(points[0])
                    val endPoint = markerOverlayView.toScreenPoint(points[1])
                    polylineDelegate.setEndpoints(startPoint, endPoint)
                }
            } else {
                // The old delegate and its map entry are dropped before drawPolyline runs for the
                // same tag.
                polylineDelegate.remove()
                polylines.remove(oPolyline.tag)
                drawPolyline(oPolyline)
            }
        } else {
            // Reached when no delegate is stored under the element's tag; only logs.
            LogUtil.logDebug("Other polyline types yet to be supported")
        }
    }

    /***** Functions for adding map elements *****/
    private fun addMarker(oMarker: OMarker) {
        // Before the map is ready markers are buffered without a tag check; duplicates are
        // filtered when the buffer is flushed.
        if (mapReady) {
            // An already drawn tag is ignored, so repeated adds of one marker draw it once.
            if (markerItems[oMarker.tag] == null) {
                drawMarker(oMarker)
            }
        } else {
            preRenderBuffer.markers.add(oMarker)
        }
    }

    private fun addPolyline(oPolyline: OPolyline) {
        if (mapReady) {
            if (polylines[oPolyline.tag] == null) {
                drawPolyline(oPolyline)
            }
        } else {
            // Buffered polylines are replayed by flushPreRenderBuffer without any tag check.
            preRenderBuffer.polylines.add(oPolyline)
        }
    }

    private fun addMarkerView(oMarkerView: OMarkerView) {
        if (mapReady) {
            // Only a tag with no existing item is drawn; otherwise the add just logs.
            if (markerViews[oMarkerView.tag] == null) {
                LogUtil.logTagged("noddy", "mapRenderer markerView addedToOverlay id:" + oMarkerView.tag)
                drawMarkerView2(oMarkerView)
            } else {
                LogUtil.logTagged("noddy", "mapRenderer markerView not addedToOverlay id:" + oMarkerView.tag)
            }
        } else if (!preRenderBuffer.markerViews.contains(oMarkerView)) {
            preRenderBuffer.markerViews.add(oMarkerView)
            LogUtil.logTagged("noddy", "mapRenderer markerView addedToBuffer id:" + oMarkerView.tag)
        } else {
            LogUtil.logTagged("noddy", "mapRenderer markerView  not addedToBuffer id:" + oMarkerView.tag)
        }
    }

    private fun drawPolyline(oPolyline: OPolyline) {
        // No polyline style is drawn yet.
        when (oPolyline.style) {
        }
    }

    private fun drawMarkerView2(oMarkerView: OMarkerView) {
        // An explicit view wins; otherwise a non-zero resource id is inflated. With neither, no
        // item is added, the element is not enabled and no tag entry is stored.
        var view: View? = oMarkerView.options.view

        if (view == null && oMarkerView.options.resId != 0) {
            view = inflateView(oMarkerView.options.resId, context)
        }

        if (view != null) {
            val markerViewItem = MarkerViewItem(
                view,
                oMarkerView.options.latLnt,
                oMarkerView.tag,
                oMarkerView.isSelected,
                oMarkerView.anchor,
                oMarkerView.options.rotation,
                oMarkerView.isDisableMapRotation
            )
            // The item is attached to the overlay before the element is enabled and registered by
            // tag, after which updateMarkerView and removeMarkerView can find it.
            viewOverlayView.addMarkerView(markerViewItem)
            oMarkerView.enable()
            markerViews[oMarkerView.tag] = markerViewItem
            LogUtil.logTagged("noddy", "maprenderer drawMarkerView() 1 count ${markerViews.size}")
        } else {
            LogUtil.logTagged("noddy", "maprenderer drawMarkerView() 2")
        }
    }

    /**
     * Builds and registers an overlay item without checking for an existing tag, so each caller
     * does that check first.
     */
    private fun drawMarker(oMarker: OMarker) {
        LogUtil.logTagged("noddy", "drawMarker new add $oMarker")

        val markerItem = MarkerItem()
        val icon = oMarker.icon

        // A supplied icon is always used; only an invisible marker without one falls back to the
        // tertiary drawable, while a visible one keeps the icon MarkerItem starts with.
        if (oMarker.visible) {
            if (icon != null) {
                markerItem.icon = icon
            }
        } else {
            if (icon != null) {
                markerItem.icon = icon
            } else {
                markerItem.icon = BitmapFactory.decodeResource(context.resources, DrawableIds.iconTertiary)
            }
        }

        markerItem.setPosition(oMarker.markerOptions.latLnt)
        LogUtil.logTagged("stuckToMapCenter", oMarker.tag + "  |> " + markerItem.isSelected + ", " + oMarker.visible)
        markerItem.setKey(oMarker.tag)
        // The element's visible flag becomes the item's selected state.
        markerItem.isSelected = oMarker.visible
        markerItem.setMoveListener(this)
        markerItem.setRight(oMarker.getRotation())

        // Marker mode picks the drawn icon type: default gives PIN, alternate gives CAB.
        when (oMarker.mode) {
            MarkerMode.DefaultMarkerMode -> markerItem.iconType = MarkerType.PIN
            MarkerMode.AlternateMarkerMode -> markerItem.iconType = MarkerType.CAB
        }

        markerOverlayView.addMarker(markerItem)

        // The tag is recorded only after the item is on the overlay, so the map never names an
        // item the overlay lacks.
        oMarker.enable()
        markerItems[oMarker.tag] = markerItem
    }

    /**
     * Replays in a fixed order: blue dot, markers, polylines, view markers, then padding and
     * viewport, and zoom last, so padding and visible bounds are in place before the camera is
     * fitted.
     */
    private fun flushPreRenderBuffer() {
        preRenderBuffer.latLng?.let {
            LogUtil.logTagged("noddy", "blue dot : onGoogleMapAdded draw marker")
            updateBlueDot(it)
        }
        // Buffered markers whose tag is already drawn are skipped, as in addMarker.
        preRenderBuffer.markers.forEach {
            if (markerItems[it.tag] == null) {
                drawMarker(it)
            }
        }
        // Each buffered polyline goes straight to drawPolyline, with no tag check.
        preRenderBuffer.polylines.forEach {
            drawPolyline(it)
        }
        // View markers are drawn without a tag check here because addMarkerView already kept equal
        // elements out of the buffer.
        preRenderBuffer.markerViews.forEach {
            drawMarkerView2(it)
        }
        preRenderBuffer.padding?.let {
            googleMap.setPadding(it.left, it.top, it.right, it.bottom)
        }
        preRenderBuffer.viewport?.let {
            polylineOverlayView.setVisibleBounds(it)
            viewOverlayView.setVisibleBounds(it)
            markerOverlayView.setBounds(it)
        }
        preRenderBuffer.layerStates?.let {
            zoomToElements(it)
        }

        // Runs after every replay step, so nothing is reset before it has been used.
        preRenderBuffer.clear()
    }

    /**
     * Unknown tags are ignored; otherwise dropping the entry and disabling the element lets a
     * later addMarker draw it again.
     */
    private fun removeMarker(marker: OMarker) {
        markerItems[marker.tag]?.let {
            it.notifyClick()
            markerItems.remove(marker.tag)
            marker.disable()
        }
    }

    private fun removeMarkerView(oMarkerView: OMarkerView) {
        // The item is notified and detached from the overlay before its tag entry is dropped and
        // the element disabled.
        markerViews[oMarkerView.tag]?.let {
            it.notifyMarkerViewUpdated()
            viewOverlayView.removeMarkerView(it)
            markerViews.remove(oMarkerView.tag)
            oMarkerView.disable()
        }
    }

    private fun removePolyline(oPolyline: OPolyline) {
        val line = polylines[oPolyline.tag]
        // The when compares line with dashPolyline by equality; when both are null the first
        // branch runs and only sets null again.
        when (line) {
            dashPolyline -> {
                dashPolyline?.remove()
                dashPolyline = null
            }
            else -> line?.remove()
        }
        // The entry is removed and the element disabled even when no delegate was stored for the
        // tag.
        polylines.remove(oPolyline.tag)
        oPolyline.disable()
    }

    /**
     * Updates are not buffered; before the map is ready the tag lookups find nothing and the
     * update methods only log. Other MapElement types are ignored.
     */
    internal fun updateElement(oMapElement: MapElement) {
        when (oMapElement) {
            is OMarker -> updateMarker(oMapElement)
            is OPolyline -> updatePolyline(oMapElement)
            is OMarkerView -> updateMarkerView(oMapElement)
        }
    }

    /**
     * This function sets the specified padding on the map, or buffers it until the map is loaded.
     *
     * @param oPadding the oPadding object containing left, right, top and bottom padding to be set on google-maps
     * in pixels.
     */
    internal fun setPadding(oPadding: OPadding) {
        if (mapReady) {
            googleMap.setPadding(oPadding.left, oPadding.top, oPadding.right, oPadding.bottom)
        } else {
            // Only the newest padding is kept; an earlier buffered value is overwritten.
            preRenderBuffer.padding = oPadding
        }
    }

    /**
     * This function updates the [polylineOverlayView], [viewOverlayView] and [markerOverlayView] with the latest
     * visible region, or buffers it until the map is loaded.
     *
     * @param visibleBounds [Rect] giving the global visible bounds of the map; when null, the global visible rect
     * of the [overlayLayout] is used.
     */
    internal fun updateVisibleBounds(visibleBounds: Rect?) {
        // A local copy lets a null argument fall back to the overlay layout's current global
        // visible rect.
        var _visibleBounds = visibleBounds
        if (_visibleBounds == null) {
            _visibleBounds = Rect()
            overlayLayout.getGlobalVisibleRect(_visibleBounds)
        }
        if (mapReady) {
            polylineOverlayView.setVisibleBounds(_visibleBounds)
            viewOverlayView.setVisibleBounds(_visibleBounds)
            markerOverlayView.setBounds(_visibleBounds)
        } else {
            // Only the newest viewport is kept for the flush.
            preRenderBuffer.viewport = _visibleBounds
        }
    }

    /**
     * PositionListener for a custom marker, [invalidate] is called so that the marker's position on the
     * overlay-view is updated.
     */
    override fun onPositionChanged() {
        markerOverlayView.invalidate()
    }

    /**
     * Animates the overlay layout to the given color.
     *
     * @param overlayColor color to animate the overlay layout to.
     */
    internal fun setOverlayColor(overlayColor: Int) {
        overlayLayout.animateToColor(overlayColor)
    }

    /**
     * @param googleMap passed when map is fully loaded, and [mapReady] is set to true.
     */
    fun onGoogleMapAdded(googleMap: GoogleMap) {
        // googleMap and mapReady are set before the flush because the replayed updateBlueDot and
        // zoomToElements test mapReady; with it still false they would buffer again, and clear
        // would then drop that work.
        this.googleMap = googleMap
        mapReady = true
        overlayLayout.setGoogleMap(googleMap)
        flushPreRenderBuffer()
    }

    /**
     * Adds an element to the map.
     * This checks what kind of element is being added and calls its specific addition method.
     *
     * @param oMapElement the element to be added to the map.
     */
    internal fun addElement(oMapElement: MapElement) {
        when (oMapElement) {
            is OMarker -> addMarker(oMapElement)
            is OPolyline -> addPolyline(oMapElement)
            is OMarkerView -> addMarkerView(oMapElement)
        }
    }

    fun setOverlayLayout(overlayLayout: OverlayLayout) {
        this.overlayLayout = overlayLayout

        polylineOverlayView = this.overlayLayout.polylineOverlayView
        markerOverlayView = this.overlayLayout.markerOverlayView
        viewOverlayView = this.overlayLayout.viewOverlayView
        // The listener receives a screen point that may be null; while the dash line is visible
        // and the blue dot has an anchor, the line runs from that anchor to the point.
        viewOverlayView.setPickUpPinListener {
            if (it != null && dashPolyline != null && dashPolyline?.isVisible == true) {
                blueDotItem?.anchor?.let { anchor ->
                    LogUtil.logTagged("noddy", "dash path start:end $anchor:$it")
                    dashPolyline!!.setEndpoints(anchor, it)
                }
            }
        }
    }

    /**
     * Empties the three tag maps and their overlay views, then removes the blue dot. Elements are
     * not disabled, and dashPolyline and the buffer are left as they are.
     */
    fun clearAll() {
        markerItems.clear()
        markerOverlayView.clearMarkers()
        markerViews.clear()
        viewOverlayView.clearViews()
        polylines.clear()
        polylineOverlayView.clearPolylines()
        removeBlueDot()
    }

    /*
    *   Adds a blue dot marker on the provided coordinates, or moves it if it is already added. If the map is not
    *   loaded yet the OLatLng is buffered and read once the map is loaded.
    */
    internal fun updateBlueDot(latLng: OLatLng) {
        // The first call after the map is ready creates the item with the quaternary drawable and
        // hands it to the overlay; later calls only move it. Before readiness only the newest
        // position is buffered.
        if (mapReady) {
            if (blueDotItem == null) {
                blueDotItem = MarkerItem()
                blueDotItem!!.icon = BitmapFactory.decodeResource(context.resources, DrawableIds.iconQuaternary)
                blueDotItem!!.setPosition(latLng)
                blueDotItem!!.setMoveListener(this)
                markerOverlayView.setBlueDot(blueDotItem!!)
                LogUtil.logTagged("noddy", "blue dot : add marker")
            } else {
                // The move goes through the overlay view rather than through blueDotItem directly.
                markerOverlayView.updateBlueDot(latLng)
                LogUtil.logTagged("noddy", "blue dot : update marker")
            }
        } else {
            preRenderBuffer.latLng = latLng
        }
    }

    internal fun onCameraMoveStarted() {
        overlayLayout.onCameraIdle()
    }

    internal fun onCameraIdle() {
        overlayLayout.onCameraMoved3()
        // Once the overlays have handled the camera settling, the dash endpoints are reprojected
        // for the new camera.
        updateDashPath()
    }

    internal fun onCameraMoved2(moveReason: Int) {
        overlayLayout.onCameraMove(moveReason)
    }

    internal fun refreshOverlays(doRefresh: Boolean) {
        // Nothing happens when doRefresh is false.
        if (doRefresh) {
            polylineOverlayView.scheduleCameraMoved()
            markerOverlayView.scheduleRefresh()
        }
    }

    internal fun removeBlueDot() {
        // Ignored before the map is ready, so a buffered blue dot position stays buffered and is
        // still drawn at flush time.
        if (mapReady) {
            LogUtil.logTagged("noddy", "blue dot : remove marker")
            markerOverlayView.clearBlueDot()
            blueDotItem = null
            googleMap.p(false)
        }
    }

    /**
     * Removes the element from the map, this function also removes its reference from the elements HashMap
     *
     * @param oMapElement the element to be removed from the map.
     */
    internal fun removeElement(oMapElement: MapElement) {
        // Dispatches by element type; other MapElement types are ignored.
        when (oMapElement) {
            is OMarker -> removeMarker(oMapElement)
            is OPolyline -> removePolyline(oMapElement)
            is OMarkerView -> removeMarkerView(oMapElement)
        }
    }

    /**
     * This function takes in all the elements currently added to the map and updates the map to the
     * new camera bounds to include all the elements, or buffers them until the map is loaded.
     *
     * @param oMapElements map consisting of all elements on the google map.
     */
    fun zoomToElements(oMapElements: HashMap<String, MapElement>) {
        // Fits the camera to every marker position and polyline point; view markers do not count.
        // Example: one marker plus a two-point polyline gives size 3 and bounds spanning all three
        // points.
        if (mapReady) {
            val boundsBuilder = LatLngBounds.Builder()
            // Counts the points included. When none are included, the camera update is skipped.
            var size = 0
            oMapElements.entries.forEach {
                val value = it.value
                when (value) {
                    is OMarker -> {
                        boundsBuilder.include(value.markerOptions.latLnt.toMapLatLng())
                        ++size
                    }
                    is OPolyline -> value.points?.forEach { point ->
                        boundsBuilder.include(point.toMapLatLng())
                        ++size
                    }
                }
            }

            // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
            // so an empty or view-marker-only map skips the camera update.
            if (size > 0) {
                val bounds = boundsBuilder.build()
                // The 50 is the padding in pixels kept between the bounds and the map edges.
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50)
                googleMap.e(cameraUpdate)
            }
        } else {
            // Only the newest element map is buffered; flushPreRenderBuffer calls back here after
            // padding and viewport have been applied.
            preRenderBuffer.layerStates = oMapElements
        }
    }
}
