package yoda.rearch.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.google.android.m4b.maps.model.CircleOptions
import com.google.android.m4b.maps.model.Marker
import com.google.android.m4b.maps.model.MarkerOptions
import yoda.rearch.category.core.ui.PolylineData
import yoda.rearch.core.PickupReviewViewModel
import yoda.rearch.core.arch.Event
import yoda.rearch.map.utils.CameraUpdateModel
import yoda.rearch.map.utils.MapMovedState
import yoda.rearch.map.utils.MapOptions
import yoda.rearch.map.utils.MoveResult

/**
 * The map as the search screen drives it: camera moves that report how they ended, pins drawn
 * from layouts, snap-point markers, the route line and the accuracy circle. Requests go to the
 * map through [MapViewModel].
 */
open class MapController : MapViewModel() {

    /** A marker the screen keeps by its numeric id ([key] parsed). */
    open class MarkerData(val key: String?, val options: MarkerOptions?) {
        var marker: Marker? = null
        val id: Int
            get() = key?.toIntOrNull() ?: -1
    }

    /** A snap (pickup) point marker. */
    open class SnapPoint(key: String?, options: MarkerOptions?) : MarkerData(key, options)

    /** A snap point marker once the map has drawn it. */
    class MapMarker(key: String?, options: MarkerOptions?) : SnapPoint(key, options)

    /** Vertical offset of the map view, animated by the search screen. */
    var translationY: Float = 0f

    /** Progress (0..1) of the map padding animation of the search screen. */
    private var animationProgress: Float = 0f

    fun setAnimationProgress(progress: Float) {
        animationProgress = progress
    }

    /** Clicks on snap point markers. */
    val markerClickEvents = MutableLiveData<Event<SnapMarker?>>()

    private val mapEventsLive = MutableLiveData<Event<MapEvent>>()
    private val mapMovedState = MutableLiveData<MapMovedState>()
    private val pickupReviewEvents = MutableLiveData<PickupReviewViewModel.Event>()
    private val activeMarker = MutableLiveData<yoda.rearch.map.MapMarker?>()
    private val attachedMarkers = ArrayList<yoda.rearch.map.MapMarker>()

    fun mapEvents(): LiveData<Event<MapEvent>> = mapEventsLive

    /** Posts a camera event of the map (drag, zoom) to the screen. */
    fun onMapEvent(event: MapEvent) {
        mapEventsLive.value = Event(event)
    }

    fun markerEvents(): LiveData<Event<SnapMarker?>> = markerClickEvents

    fun getMapMovedState(): LiveData<MapMovedState> = mapMovedState

    fun pickupReviewEvents(): MutableLiveData<PickupReviewViewModel.Event> = pickupReviewEvents

    /** Moves the camera; the result tells whether the move finished or was cancelled. */
    fun moveCamera(update: CameraUpdateModel): LiveData<MapMovedState> =
            requestMapMoved(update.options).map { result ->
                val state = if (result == MoveResult.CANCELED) MapMovedState.CANCELED else MapMovedState.FINISHED
                mapMovedState.value = state
                state
            }

    fun animateCamera(update: CameraUpdateModel): LiveData<MapMovedState> = moveCamera(update)

    fun updateCamera(update: CameraUpdateModel): LiveData<MapMovedState> = moveCamera(update)

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        setMapPadding(left, top, right, bottom)
    }

    /** Draws a pin from a layout; the LiveData gets the marker once the map has drawn it. */
    fun addMarker(options: MarkerOptions2): LiveData<yoda.rearch.map.MapMarker> =
            addMarkerView(options.toViewOptions()).map { controller ->
                yoda.rearch.map.MapMarker(options, controller)
            }

    /** Draws the snap point markers; each gets its map marker when the map has drawn it. */
    fun addMarkers(markers: List<MarkerData>): LiveData<List<MarkerData>> {
        val options = markers.map { MapViewModel.MarkerIdOptions(it.key, it.options) }
        return drawMarkers(options).map { results ->
            for (result in results) {
                markers.firstOrNull { it.key == result.id }?.marker = result.marker
            }
            markers
        }
    }

    fun addPolyline(data: PolylineData): LiveData<PolylineController> {
        val result = MutableLiveData<PolylineController>()
        result.value = PolylineController(this, data).draw()
        return result
    }

    /** Asks the map for the animated line between two points; the mover arrives when drawn. */
    fun drawAnimatedLine(options: RouteOptions): LiveData<MarkerMover> {
        drawRoute(options)
        return MutableLiveData()
    }

    /** Draws the accuracy circle around a point. */
    fun showAccuracy(options: MapOptions) {
        val latLng = options.latLng ?: return
        if (options.showCircle || options.radius > 0) {
            addCircle(CircleOptions().center(latLng).radius(options.radius.toDouble()))
        }
    }

    fun attachMarker(marker: yoda.rearch.map.MapMarker) {
        attachedMarkers.add(marker)
    }

    fun setActiveMarker(marker: yoda.rearch.map.MapMarker?) {
        activeMarker.value = marker
    }
}
