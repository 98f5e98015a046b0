/*
 * Holds the wanted state of the map for a screen as LiveData values that a map view observes.
 * Callers set the camera, padding, floating pin, zone markers, cab markers, polygons, polylines,
 * circle, route and traffic. Each setter replaces one value. Markers and shapes go through a
 * single slot each, so each state carries its own id, and a null options value or a removal flag
 * stands for removal. Cabs and zone points are also kept in maps here so they can be removed or
 * reselected later. Camera and gesture changes come back as named TypedLatLng events wrapped in
 * Event.
 */
package yoda.rearch.olamap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.maps.mapslibrary.models.LineType
import com.ixtatix.maps.mapslibrary.models.OlaLatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLngBounds
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions
import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions
import com.ixtatix.maps.mapslibrary.models.OlaPolylineOptions
import com.ixtatix.maps.mapslibrary.models.SnippetPropertiesOptions
import com.lorvinor.customer.utils.GeoUtils
import kotlin.math.min
import yoda.extensions.StringUtils
import yoda.rearch.core.arch.Event
import yoda.rearch.map.utils.cabmarkermanager.CabMarker

class OlaMapViewModel : ViewModel() {

    private val _visible = MutableLiveData<Boolean>()
    private val _bounds = MutableLiveData<OlaLatLngBounds>()
    private val _events = MutableLiveData<Event<TypedLatLng>>()
    private val _floatingPin = MutableLiveData<FloatingPinState>()
    /**
     * Every zone point given to setZonePickupPoints, keyed by id. selectZone looks positions up
     * here, and clearZonePoints sends a removal for each key.
     */
    private val zonePoints = HashMap<String, OlaLatLngWithId>()
    private val _zoneMarkers = MutableLiveData<OlaZonePointState>()
    private val _cameraState = MutableLiveData<OlaCameraState>()
    private val _polygons = MutableLiveData<OlaPolygonState>()
    private val _markers = MutableLiveData<OlaMarkerState>()
    private val _cabMarkers = MutableLiveData<OlaMarkerState>()
    private val _polylines = MutableLiveData<OlaPolylineState>()
    /**
     * Starts at zero on all four sides. setPadding and setPaddingTop only ever store non-null
     * values, so setPaddingTop always has a value to copy.
     */
    private val _padding = MutableLiveData(OlaMapPaddingState(0, 0, 0, 0))
    private val _bottomPadding = MutableLiveData(0)
    private val _flagged = MutableLiveData(false)
    private val _selectedZonePoint = MutableLiveData<OlaLatLngWithId>()
    private val _enabled = MutableLiveData(true)
    private val _circle = MutableLiveData<OlaCircleState>()
    private val _inPipMode = MutableLiveData<Boolean>()
    private val _routePoints = MutableLiveData<List<OlaLatLng>>()
    private val _trackingEnabled = MutableLiveData(true)
    /**
     * Cabs now on the map, keyed by id. addCabs and updateCab write here; clearCabs removes each
     * one from the map and empties this map.
     */
    private var cabs = HashMap<String, CabMarker>()
    /**
     * The stored cab that updateCab last replaced. Its position times the marker's next move.
     * clearCabs resets it to null.
     */
    private var previousCab: CabMarker? = null
    /**
     * Zoom used by moveCameraTo. It starts at 15 and changes only through setZoom.
     */
    private var zoom = 15.0


    private val _travelAdvisory = MutableLiveData<String>()
    private val _trafficPolyline = MutableLiveData<String>()

    /**
     * Builds a 300 ms camera move to loc at the stored zoom. The !! throws if the conversion gives
     * null.
     */
    fun moveCameraTo(loc: OlaLatLng) {
        val cameraState = OlaCameraState.Builder()
            .setTarget(loc.toGoogleLatLng()!!)
            .setDurationMs(300)
            .setZoomLevel(this.zoom)
            .build()
        _cameraState.value = cameraState
    }

    /**
     * False when no zone is selected (a null id). Otherwise true only when the ids are equal.
     */
    private fun isSelectedZone(selectedZoneId: String?, point: OlaLatLngWithId): Boolean {
        return selectedZoneId?.let {
            it == point.id
        } ?: false
    }

    fun selectZone(zoneId: String) {
        var state = _zoneMarkers.value
        // The latest marker posted already has this id, so nothing is posted.
        if (state?.markerId == zoneId) {
            return
        }
        // Re-posts only the latest zone marker, with isSelected false, so the map can unmark it.
        // Earlier markers are not touched.
        state?.let {
            _zoneMarkers.value = it.copy(isSelected = false)
        }
        // Builds a marker only for an id stored by setZonePickupPoints; an unknown id leaves just
        // the deselect. The new options hold only id and position, without the snippet.
        zonePoints[zoneId]?.let {
            val options = OlaMarkerOptions.Builder()
            options.setMarkerId(zoneId)
            options.setPosition(it.latLng)
            state = OlaZonePointState(zoneId, options, isSelected = true, isToBeRemoved = false)
            _zoneMarkers.value = state
        }
    }

    fun setSelectedZonePoint(loc: OlaLatLngWithId) {
        _selectedZonePoint.value = loc
    }

    fun hideFloatingPin() {
        _floatingPin.value = null
    }

    /**
     * Converts the position to the map library's type and pairs it with the pin type.
     * showMapStateOnly posts a pin type with no position, and hideFloatingPin posts null.
     */
    fun showFloatingPin(location: LatLng, mapState: LocationPinType) {
        _floatingPin.value = FloatingPinState(location.toOlaLatLng(), mapState)
    }

    /**
     * A screen starts using the map: it takes gestures again and no cab of an earlier screen
     * stays on it.
     */
    fun initialize() {
        setEnabled(true)
        clearCabs()
    }

    fun setCameraState(state: OlaCameraState) {
        _cameraState.value = state
    }

    fun setEnabled(enable: Boolean) {
        _enabled.value = enable
    }

    fun setPadding(start: Int, top: Int, end: Int, bottom: Int) {
        _padding.value = OlaMapPaddingState(start, top, end, bottom)
    }

    fun setPaddingTop(top: Int) {
        _padding.value = _padding.value?.copy(top = top)
    }

    fun setFlagged(isFlagged: Boolean) {
        _flagged.value = isFlagged
    }

    fun setVisible(flag: Boolean) {
        _visible.value = flag
    }

    /**
     * These event types are told apart only by their name string, so the names here must match
     * what observers test for.
     */
    fun postZooming(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("zooming", center))
    }

    /**
     * Posts the same name as postDragging with isGesture false.
     */
    fun postProgrammaticDrag(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("dragging_programmatic", center))
    }

    fun postDragStart(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("drag_start", center))
    }

    fun postDragEnd(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("drag_end", center))
    }

    fun postDragging(center: OlaLatLng?, isGesture: Boolean) {
        val eventName = if (isGesture) "dragging_gesture" else "dragging_programmatic"
        _events.value = Event(TypedLatLng(eventName, center))
    }

    fun postZoomStart(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("zoom_start", center))
    }

    fun postZoomEnd(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("zoom_end", center))
    }

    fun postAnimationStart(center: OlaLatLng?) {
        _events.value = Event(TypedLatLng("animation_start", center))
    }

    /**
     * Stores each point by id, so a repeated id replaces the earlier one. One marker state is
     * posted per point, in list order. Only the last state stays as the LiveData value, and an
     * empty list posts nothing. Points stored earlier that are not in this list stay in
     * zonePoints.
     */
    fun setZonePickupPoints(zonePickupPoints: List<OlaLatLngWithId>, selectedZoneId: String?) {
        zonePickupPoints.forEach { zonePoint ->
            zonePoints[zonePoint.id] = zonePoint
            val options = OlaMarkerOptions.Builder()
            options.setMarkerId(zonePoint.id)
            options.setPosition(zonePoint.latLng)
            // Snippet text and style are set only when the point carries snippet options.
            zonePoint.snippetOptions?.let { snippetOptions ->
                options.setSnippet(snippetOptions.text)
                options.setSnippetProperties(snippetOptions.toSnippetOptions())
            }
            val selected = isSelectedZone(selectedZoneId, zonePoint)
            _zoneMarkers.value = OlaZonePointState(zonePoint.id, options, selected, false)
        }
    }

    /**
     * Copies the snippet fields onto the library's property builder. textSize is used for both the
     * main and the sub snippet text.
     */
    private fun OlaSnippetOptions.toSnippetOptions(): SnippetPropertiesOptions {
        return SnippetPropertiesOptions.Builder().setSnippetTextSize(textSize).setSubSnippetTextSize(textSize)
            .setInfoWindowStrokeWidth(this.strokeWidth).setInfoWindowStrokeColor(this.strokeColor)
            .setRadius(this.radius).setTextColor(this.textColor)
            .setInfoWindowBackgroundColor(backgroundColor).setInfoWindowAnchor(position).build()
    }

    fun setBottomPadding(bottom: Int) {
        _bottomPadding.value = bottom
    }

    fun clearZonePoints() {
        // Posts a removal state (null options, isToBeRemoved true) for every stored id. This must
        // happen before clear(), which would leave no keys to walk.
        zonePoints.keys.forEach { pointId -> _zoneMarkers.value = OlaZonePointState(pointId, null, false, true) }
        zonePoints.clear()
    }

    fun setInPipMode(isInPipMode: Boolean) {
        _inPipMode.value = isInPipMode
    }

    /**
     * Posts with the third flag true, as updatePolygon does. Unlike addPolygon, it does not first
     * post a removal for a shown polygon with the same id.
     */
    fun addPersistentPolygon(builder: OlaPolygonOptions.Builder) {
        _polygons.value = OlaPolygonState(builder.getPolygonId(), builder, true)
    }

    fun addPolygon(builder: OlaPolygonOptions.Builder) {
        // If the latest polygon state is a shown polygon (non-null options) with the same id, a
        // removal for that id is posted first. The add then follows as a second value.
        _polygons.value?.let { olaPolygonState ->
            if (olaPolygonState.options != null && olaPolygonState.polygonId == builder.getPolygonId()) {
                removePolygon(olaPolygonState.polygonId)
            }
        }

        _polygons.value = OlaPolygonState(builder.getPolygonId(), builder)
    }

    /** Whether the map follows the tracked location; the track ride screen turns it off. */
    val trackingEnabled: LiveData<Boolean>
        get() = _trackingEnabled

    fun setTrackingEnabled(enabled: Boolean) {
        _trackingEnabled.value = enabled
    }

    /** Changes the shown polygon of the builder's id in place (the map keeps its border). */
    fun updatePolygon(builder: OlaPolygonOptions.Builder) {
        _polygons.value = OlaPolygonState(builder.getPolygonId(), builder, true)
    }

    fun showCircle(latLng: LatLng, radius: Double, color: String) {
        _circle.value = OlaCircleState(latLng.toOlaLatLng(), radius.toFloat(), color)
    }

    fun hideCircle() {
        _circle.value = null
    }

    /**
     * A null options value marks this id for removal. removePolyline uses the same pattern.
     */
    fun removePolygon(polygonId: String) {
        _polygons.value = OlaPolygonState(polygonId, null)
    }

    fun removePolyline(polylineId: String) {
        _polylines.value = OlaPolylineState(polylineId, null)
    }

    fun removeMarker(markerId: String) {
        // The state holds only the id. It goes through the markers slot that addMarker also uses.
        _markers.value = OlaMarkerState.OlaMarkerStateBuilder(markerId).build()
    }

    fun addMarker(state: OlaMarkerState) {
        _markers.value = state
    }

    /**
     * Converts each point and builds bounds from all of them. An empty list is passed to the
     * builder as is.
     */
    fun fitBounds(bounds: List<LatLng>) {
        val builder = OlaLatLngBounds.Builder()
        val latLngs = bounds.mapTo(ArrayList()) { it.toOlaLatLng() }
        builder.setLatLngs(latLngs)
        _bounds.value = builder.build()
    }

    fun setRoutePoints(points: List<LatLng>?) {
        // A null list is posted as an empty list, so this value is never set to null.
        val items = points?.map { it.toOlaLatLng() } ?: emptyList()
        _routePoints.value = items
    }

    fun showMapStateOnly(mapState: LocationPinType) {
        _floatingPin.value = FloatingPinState(null, mapState)
    }

    /**
     * The parameter shadows the field, so this.cabs is the stored map. Markers go through markers,
     * not cabMarkers, which updateCab uses.
     */
    fun addCabs(cabs: List<CabMarker>) {
        cabs.forEach { cab ->
            this.cabs[cab.id] = cab
            var builder = OlaMarkerState.OlaMarkerStateBuilder(cab.id, MarkerType.ASSET).setPosition(cab.latLng).setIconRotation(normalizeBearing(cab.getBearing()))
            addMarker(builder.build())
        }
    }

    // A zero bearing is replaced by a random one so parked cabs do not all face the same way
    private fun normalizeBearing(bearing: Float): Float {
        // Example: a bearing of 90 stays 90. A bearing of 0 becomes a random whole number from
        // GeoUtils.randomInt(-180, 180).
        return if (bearing == 0f)  GeoUtils.randomInt(-180, 180).toFloat() else bearing
    }

    fun setZoom(zoom: Double) {
        this.zoom = zoom
    }

    fun updateCab(cab: CabMarker, cabDistanceText: String?) {
        // For a known id, previousCab becomes the stored entry before it is overwritten. For a new
        // id, previousCab keeps what it held before.
        if (cabs.containsKey(cab.id)) {
            previousCab = cabs[cab.id]
        }
        cabs[cab.id] = cab
        // Unlike addCabs, the bearing is used as is (0 is not replaced), and the marker is
        // animated.
        val builder = OlaMarkerState.OlaMarkerStateBuilder(cab.id, MarkerType.ASSET).setPosition(cab.latLng)
            .setIconRotation(cab.getBearing()).setAnimated(true)
        if (cab.isHighlighted()) {
            builder.setBlinkAnimationDurationMs(700L)
        }
        // Once a previous cab exists, the move time follows the distance from its position, capped
        // at 5000 ms.
        previousCab?.let {
            builder.setMovementDurationMs(animationDuration(cab.latLng, it.latLng))
        }
        // Only non-empty text adds a snippet. A space is added on each side, so "3 min" becomes "
        // 3 min ".
        if (StringUtils.isNotEmpty(cabDistanceText)) {
            val snippetText = " $cabDistanceText "
            builder.setSnippetOptions(
                OlaSnippetOptions.OlaSnippetOptionsBuilder(snippetText).setBackgroundColor("#ffffff").setTextColor("#000000")
                    .setTextSize(12f).setStrokeWidth(0f).setRadius(14f).build()
            )
        }
        // Posted on cabMarkers, which is a separate slot from markers.
        _cabMarkers.value = builder.build()
    }

    fun clearCabs() {
        // One removal per stored cab goes through removeMarker, that is, the markers slot. Then
        // the map and previousCab are reset.
        cabs.forEach { (cabId, cab) -> removeMarker(cabId) }
        cabs.clear()
        previousCab = null
    }

    fun setTrafficInfo(trafficPolyline: String, travelAdvisory: String) {
        _trafficPolyline.value = trafficPolyline
        _travelAdvisory.value = travelAdvisory
    }

    fun clearTrafficInfo() {
        // Both values become null, and observers of these two must handle null.
        _trafficPolyline.value = null
        _travelAdvisory.value = null
    }

    fun addPolyline(polylineId: String, points: List<LatLng>, isAnimated: Boolean) {
        val latLngPoints = points.mapTo(ArrayList()) { it.toOlaLatLng() }
        // Width is fixed at 3.2. An animated line is also made dotted with the dash array 0.01, 2,
        // and the flag is passed on in the state.
        val olaPolylineOptions = OlaPolylineOptions.Builder().setPolylineId(polylineId).setPoints(latLngPoints)
            .setWidth(3.2f)
        if (isAnimated) {
            olaPolylineOptions.setLineDashArray(arrayOf(0.01f, 2f)).setLineType(LineType.dottedType)
        }
        _polylines.value = OlaPolylineState(polylineId, olaPolylineOptions, isAnimated)
    }


    // Time to move between two positions at 11.11 units per second, capped at 5 seconds
    private fun animationDuration(newLatLng: LatLng, oldLatLng: LatLng): Long {
        // Example: a distance of 22.22 gives 22.22 / 11.11 × 1000 = 2000 ms. A distance of 111.1
        // gives 10000 ms, which is capped to 5000. toLong drops any fraction.
        val duration = (GeoUtils.distance(newLatLng, oldLatLng) / 11.11f) * 1000.0
        return min(duration.toDouble(), 5000.0)
            .toLong()
    }


    /**
     * Read-only views of the private values, for observers.
     */
    val events: LiveData<Event<TypedLatLng>>
        get() = _events
    val markers: LiveData<OlaMarkerState>
        get() = _markers
    val polygons: LiveData<OlaPolygonState>
        get() = _polygons
    val polylines: LiveData<OlaPolylineState>
        get() = _polylines
    val cameraState: LiveData<OlaCameraState>
        get() = _cameraState
    val floatingPin: LiveData<FloatingPinState>
        get() = _floatingPin
    val zoneMarkers: LiveData<OlaZonePointState>
        get() = _zoneMarkers
    val cabMarkers: LiveData<OlaMarkerState>
        get() = _cabMarkers
    val bounds: LiveData<OlaLatLngBounds>
        get() = _bounds
    val routePoints: LiveData<List<OlaLatLng>>
        get() = _routePoints
    val circle: LiveData<OlaCircleState>
        get() = _circle
    val enabled: LiveData<Boolean>
        get() = _enabled
    val padding: LiveData<OlaMapPaddingState>
        get() = _padding
    val selectedZonePoint: LiveData<OlaLatLngWithId>
        get() = _selectedZonePoint
    val visible: LiveData<Boolean>
        get() = _visible
    val inPipMode: LiveData<Boolean>
        get() = _inPipMode
    /**
     * Returns the stored map itself, not a copy, so a caller's changes alter the cabs kept here.
     */
    fun getCabs(): HashMap<String, CabMarker> {
        return cabs
    }

    fun getPreviousCab(): CabMarker? {
        return previousCab
    }

    val trafficPolyline: LiveData<String>
        get() = _trafficPolyline
    val travelAdvisory: LiveData<String>
        get() = _travelAdvisory
    val bottomPadding: LiveData<Int>
        get() = _bottomPadding
    val flagged: LiveData<Boolean>
        get() = _flagged

    // Whether a screen is animating the map (e.g. the rotating pickup marker), and whether that
    // marker is rotating now.
    private val _animating = MutableLiveData(false)
    private val _markerRotating = MutableLiveData(false)

    val animating: LiveData<Boolean>
        get() = _animating
    val markerRotating: LiveData<Boolean>
        get() = _markerRotating

    /**
     * Not tied to markerRotating. prepareMarkerRotation sets both values together.
     */
    fun setAnimating(animating: Boolean) {
        _animating.value = animating
    }

    // Before a rotation starts the marker is at rest and the map counts as animating.
    fun prepareMarkerRotation() {
        _markerRotating.value = false
        _animating.value = true
    }

    fun setMarkerRotating(rotating: Boolean) {
        _markerRotating.value = rotating
    }

    // Posts the marker's current state again so the map redraws it.
    fun refreshMarker(markerId: String) {
        // Checks only the latest markers value. If another marker was posted since, nothing is
        // re-posted. Setting the same object again still notifies LiveData observers.
        val state = _markers.value
        if (state != null && state.markerId == markerId) {
            _markers.value = state
        }
    }

}
