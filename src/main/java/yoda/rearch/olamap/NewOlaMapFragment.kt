/*
 * Hosts a map view inside a gesture-intercepting layout and draws whatever an activity-scoped view
 * model publishes: plain, cab and zone markers, polygons, polylines, a traffic route, a circle, an
 * arc, a floating pin and a looping overlay. Setup runs in a fixed order: construction registers
 * the native library loader, and onCreateView initialises Mapbox and wraps the layout in
 * TouchInterceptLayout with a ZoomGestureHandler. onViewCreated binds the views and starts map
 * initialisation, and onMapLoaded registers camera listeners, sets the initial camera from the
 * arguments and only then starts observing the view model. Camera and gesture callbacks share
 * mapMoveState, cameraMoving, lastCenter and two deferred end callbacks, and use them to turn raw
 * camera motion into drag, zoom and animation events posted back to the view model.
 */
package yoda.rearch.olamap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.m4b.maps.model.LatLng
import com.mapbox.mapboxsdk.LibraryLoader
import com.mapbox.mapboxsdk.Mapbox
import com.ixtatix.maps.mapslibrary.camera.OlaCameraPosition
import com.ixtatix.maps.mapslibrary.camera.OlaCameraUpdate
import com.ixtatix.maps.mapslibrary.interfaces.OnMapInteractionListener
import com.ixtatix.maps.mapslibrary.listeners.MapClickListenerManager
import com.ixtatix.maps.mapslibrary.listeners.OlaMapsCameraListenerManager
import com.ixtatix.maps.mapslibrary.manager.AnchorPosition
import com.ixtatix.maps.mapslibrary.models.BorderOptions
import com.ixtatix.maps.mapslibrary.models.FloatingPinOptions
import com.ixtatix.maps.mapslibrary.models.LineType
import com.ixtatix.maps.mapslibrary.models.MarkerView
import com.ixtatix.maps.mapslibrary.models.OlaCircleOptions
import com.ixtatix.maps.mapslibrary.models.OlaLatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLngBounds
import com.ixtatix.maps.mapslibrary.models.OlaMapsConfig
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions
import com.ixtatix.maps.mapslibrary.models.OlaPolylineOptions
import com.ixtatix.maps.mapslibrary.models.OlaTrafficPolylineOptions
import com.ixtatix.maps.mapslibrary.models.Placement
import com.ixtatix.maps.mapslibrary.models.SnippetPropertiesOptions
import com.ixtatix.maps.mapslibrary.models.route.Leg
import com.ixtatix.maps.mapslibrary.models.route.Route
import com.ixtatix.maps.mapslibrary.models.route.RouteInfoData
import com.ixtatix.maps.mapslibrary.utils.DisplayMode
import com.ixtatix.maps.navigation.ui.v5.OlaMapCallback
import com.ixtatix.maps.navigation.v5.navigation.OlaMapView
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.permission.PermissionController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import yoda.extensions.StringUtils
import yoda.location.MapAnalytics
import yoda.rearch.core.BookingRepository
import yoda.rearch.map.MapGestureListener
import yoda.rearch.map.utils.MapMoveState
import yoda.rearch.map.utils.ZoomGestureHandler
import yoda.rearch.map.utils.cabmarkermanager.MapCabImageUtils
import yoda.rearch.models.log.NonFatalTag
import yoda.rearch.olamap.data.MapRetrofitHelper
import java.lang.ref.WeakReference
import kotlin.math.tan

/**
 * The fragment is its own map callback, camera listener, marker-view click listener and gesture
 * listener, so the camera, gesture and click events below all read and write the same fields.
 */
class NewOlaMapFragment : Fragment(),
    OlaMapCallback,
    OlaMapsCameraListenerManager.OnCameraIdleListener,
    OlaMapsCameraListenerManager.OnCameraMoveCanceledListener,
    OlaMapsCameraListenerManager.OnCameraMoveStartedListener,
    MapClickListenerManager.OnMarkerViewClickListener,
    MapGestureListener,
    OnMapInteractionListener,
    OlaMapsCameraListenerManager.OnCameraMoveListener {

    /**
     * Taken from the activity's ViewModelProvider in onViewCreated, so it is shared with anything
     * else using that provider; padding.value is force-unwrapped in several methods, so padding
     * must hold a value before camera or zoom work runs.
     */
    private lateinit var mapDataViewModel: OlaMapViewModel

    private lateinit var overlayView: LottieAnimationView
    private lateinit var waterMarker: AppCompatImageView
    private lateinit var floatingPinFrame: FrameLayout
    private lateinit var ivPickupFloatingPin: AppCompatImageView

    /**
     * Id returned by addCircle for the single circle updateCircle keeps; null when none is drawn
     * or when the map was absent at add time.
     */
    private var circleId: Long? = null

    /**
     * Decoded once on first access from the fragment's resources, which requires the fragment to
     * be attached; the same holds for every lazy bitmap below.
     */
    private val zoneSelectedIcon: Bitmap by lazy {
        BitmapFactory.decodeResource(
            resources,
            2131232815
        )
    }

    private val zoneNotSelectedIcon: Bitmap by lazy {
        BitmapFactory.decodeResource(
            resources,
            2131232814
        )
    }

    private val pickupBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, 2131232752)
    }

    private val inTripDropBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, 2131232670)
    }

    private val fallbackBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, 2131232666)
    }

    private val stopBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, 2131232675)
    }

    /**
     * Built from a drawable rather than decoded, so it stays null if the drawable cannot be
     * loaded; createMarkerBuilder then sets no icon for that marker.
     */
    private val bikePackagePickupBitmap: Bitmap? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.pickup_map_parcel)
            ?.let { drawable -> drawable.toBitmap() }
    }

    private val bikePackageDropBitmap: Bitmap? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.drop_map_parcel)
            ?.let { drawable -> drawable.toBitmap() }
    }

    private val shareRideBitmap: Bitmap? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_ride_point)
            ?.let { drawable -> drawable.toBitmap() }
    }

    /**
     * Id of the last marker drawn with snippet text in updateMarker; updateCabMarker anchors cab
     * markers below it whenever it is set.
     */
    private var referenceMarkerId: String? = null

    /**
     * Null before onViewCreated and after onDestroyView, so map calls use safe calls and do
     * nothing outside that window.
     */
    private var mapView: OlaMapView? = null

    /**
     * Set in onCreateView and read in onMapLoaded to report how many milliseconds the map took to
     * load.
     */
    private var loadStartTime: Long = 0

    /**
     * Runs at construction so the custom native loader is registered before onCreateView calls
     * Mapbox.getInstance; a failure rethrows, and the fragment cannot be created.
     */
    init {
        loadMapboxLibrary()
    }

    /**
     * Reads the zoom from the map's current camera position, giving 0f when there is no map or
     * position.
     */
    fun currentZoom(): Float = mapView?.getCurrentOlaCameraPosition()?.zoomLevel?.toFloat() ?: 0f

    /**
     * The callback's onFinish runs right after the camera request is issued, not when the
     * animation ends, and also when there is no map or no last centre yet, so a non-null callback
     * gets onFinish exactly once per call.
     */
    private fun zoomBy(zoomValue: Float, zoomCallback: com.mapbox.mapboxsdk.maps.MapboxMap.CancelableCallback?, duration: Int) {
        if (mapView == null || lastCenter == null) {
            zoomCallback?.onFinish()
            return
        }

        val currentZoom = currentZoom()
        // Trace: with duration 0 and finite values the else branch animates over 10 ms; onClick's
        // 400 passes through unchanged; a NaN zoom with duration 0 keeps 0.
        if (duration > 0 || currentZoom.isNaN() || zoomValue.isNaN()) {
            zoomCameraBy(zoomValue.toDouble(), duration)
        } else {
            zoomCameraBy(zoomValue.toDouble(), 10)
        }

        zoomCallback?.onFinish()
    }

    /**
     * Zooms relative to the current level around lastCenter, not the gesture focus, with the view
     * model padding; it relies on zoomBy having checked lastCenter and on padding having a value.
     * Example: zoom 15 and value 1 target zoom 16.
     */
    private fun zoomCameraBy(zoomValue: Double, duration: Int) {
        val padding = mapDataViewModel.padding.value!!
        mapView?.setCameraPosition(
            OlaCameraPosition.Builder()
                .setTarget(lastCenter!!)
                .setZoomLevel(currentZoom() + zoomValue)
                .setDuration(duration)
                .setPaddingBottom(padding.bottom)
                .setPaddingTop(padding.top)
                .setPaddingEnd(padding.end)
                .setPaddingStart(padding.start)
                .build()
        )
    }

    /**
     * Treats the handler's click as a one-step zoom-in over 400 ms with the same start steps as
     * onZoomStart. Because zoomBy calls onFinish at once, setZoomEndCallback has run before the
     * camera goes idle, so the following onCameraIdle posts the zoom end and returns to IDLE.
     */
    override fun onClick(callback: com.google.android.m4b.maps.c_2.a_2?) {
        mapDataViewModel.postZoomStart(currentCenter())
        mapMoveState = MapMoveState.ZOOMING
        zoomEndCallback = null

        zoomBy(1f, object : com.mapbox.mapboxsdk.maps.MapboxMap.CancelableCallback {
            override fun onCancel() {
                setZoomEndCallback()
                callback?.a()
            }

            override fun onFinish() {
                setZoomEndCallback()
                callback?.b()
            }
        }, 400)
    }

    /**
     * Set only once a zoom has ended and consumed by onCameraIdle; while a zoom is still in
     * progress it is null.
     */
    private var zoomEndCallback: (() -> Unit)? = null

    /**
     * Plays the same role as zoomEndCallback for two-finger drags and is set in onDragEnd.
     */
    private var multiTouchEndCallback: (() -> Unit)? = null

    /**
     * True from a move start or move until the next idle; the gesture-end handlers call
     * onCameraIdle themselves when it is false, since no idle event would follow.
     */
    private var cameraMoving = false

    private var mapLoaded = false

    /**
     * Only one marker id is tracked as animating; updateMarker and updateCabMarker stop the
     * animation only for this id.
     */
    private var activeMarkerId: String? = null

    private var zoomGestureHandler: ZoomGestureHandler? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Mapbox is initialised, with a null token, before the layout holding the map view is
        // inflated, because Mapbox views need the instance when they are created.
        Mapbox.getInstance(requireActivity(), null)
        val layout = inflater.inflate(R.layout.fragment_olamap, container, false)

        // The handler sees touches first through TouchInterceptLayout and reports zoom, drag and
        // click events back to this fragment; clicks start disabled.
        val gestureHandler = ZoomGestureHandler(context)
        zoomGestureHandler = gestureHandler
        gestureHandler.setListener(this)
        gestureHandler.setClickEnabled(false)

        // The returned root is the intercepting wrapper, so onViewCreated finds the map and
        // overlay views inside the inflated layout through it.
        val touchInterceptView = TouchInterceptLayout(inflater.context, gestureHandler)
        touchInterceptView.addView(layout)

        loadStartTime = System.currentTimeMillis()
        return touchInterceptView
    }

    /**
     * A null position removes the marker, stopping its animation first if it is the tracked one;
     * otherwise non-empty snippet text makes a marker view and anything else a plain marker.
     */
    private fun updateMarker(state: OlaMarkerState) {
        val position = state.position

        if (position == null) {
            if (activeMarkerId != null && activeMarkerId == state.markerId) {
                mapView?.stopMarkerAnimation(state.markerId)
                activeMarkerId = null
            }
            mapView?.removeMarker(state.markerId)
            return
        }

        val markerBuilder = createMarkerBuilder(state)
        val snippetState = state.snippetOptions

        // Only non-empty snippet text creates a marker view; subtext alone does not.
        val hasSnippet = StringUtils.isNotEmpty(snippetState?.text)
        if (hasSnippet) {
            markerBuilder.setSnippet(snippetState!!.text)

            if (StringUtils.isNotEmpty(snippetState.subText)) {
                markerBuilder.setSubSnippet(snippetState.subText)
            }

            val properties = createSnippetProperties(snippetState)
            markerBuilder.setSnippetProperties(properties)
            markerBuilder.setIconAnchor("bottom")

            // Remembered so later cab markers can be placed below this marker view.
            referenceMarkerId = state.markerId
            mapView?.addMarkerView(markerBuilder.build())
        } else {
            mapView?.addMarker(markerBuilder.build())
        }
    }

    /**
     * There is no removal path here: createMarkerBuilder force-unwraps the position, so a state
     * with a null position throws.
     */
    private fun updateCabMarker(state: OlaMarkerState) {
        val markerBuilder = createMarkerBuilder(state)
        // While a snippet marker is remembered, the cab is placed relative to it, below it.
        if (referenceMarkerId != null) {
            markerBuilder.setReferenceMarkerId(referenceMarkerId!!)
            markerBuilder.setAnchor(Placement.BELOW)
        }

        val snippetState = state.snippetOptions
        // Any non-null text, even empty text, is applied here, whereas updateMarker requires
        // non-empty text.
        if (snippetState != null) {
            val text = snippetState.text
            if (text != null) {
                markerBuilder.setSnippet(text)
                markerBuilder.setSnippetProperties(createSnippetProperties(snippetState))
                markerBuilder.setIconAnchor("bottom")
            }
        }

        // When the view model holds a previous cab, the marker slides from that location to the
        // new one over moveDuration; otherwise it is simply added.
        if (mapDataViewModel.getPreviousCab() != null) {
            try {
                // Animates the cab from its last known location to the new one
                mapView?.animateMarkerMove(
                    mapDataViewModel.getPreviousCab()!!.latLng.toOlaLatLng(),
                    state.position!!,
                    markerBuilder.build(),
                    state.moveDuration
                )
            } catch (e: Exception) {
                // After logging, the marker is added without animation so the cab still appears.
                OLog.logNonFatal(NonFatalTag.NF_MOVE_MAP_MARKER_AFTER_MAP_DESTROYED, e, e.message)
                mapView?.addMarker(markerBuilder.build())
            }
        } else {
            mapView?.addMarker(markerBuilder.build())
        }

        val animationDuration = state.animationDuration
        // Example: states for id A with duration 800 start animateMarker only on the first one,
        // and later ones are skipped; a state for A with a null or zero duration stops it and
        // clears the tracked id.
        if (animationDuration != null && animationDuration > 0L) {
            if (activeMarkerId == null || !activeMarkerId.equals(state.markerId)) {
                mapView?.animateMarker(state.markerId, animationDuration)
                activeMarkerId = state.markerId
            }
        } else {
            if (activeMarkerId != null && activeMarkerId == state.markerId) {
                mapView?.stopMarkerAnimation(state.markerId)
                activeMarkerId = null
            }
        }
    }

    /**
     * Keeps the map's pin padding, the pin frame and, when flagged, the overlay in step; the flag
     * check re-runs setOverlayAnimation so the overlay takes the new padding.
     */
    private fun applyFloatingPinPadding(padding: OlaMapPaddingState) {
        mapView?.updateFloatingPinPadding(padding.start, padding.top, padding.end, padding.bottom, true)
        floatingPinFrame.setPadding(padding.start, padding.top, padding.end, padding.bottom)

        if (mapDataViewModel.flagged.value == true) {
            setOverlayAnimation(true)
        }
    }

    /**
     * Loops the Lottie animation forever, restarting from the beginning, inset by the current
     * padding; hiding cancels it and removes the view from layout.
     */
    private fun setOverlayAnimation(show: Boolean) {
        if (show) {
            val padding = mapDataViewModel.padding.value!!
            overlayView.visibility = View.VISIBLE
            overlayView.setPadding(padding.start, padding.top, padding.end, padding.bottom)
            overlayView.setAnimation(R.raw.green_allocation_with_strokes)
            overlayView.repeatCount = LottieDrawable.INFINITE
            overlayView.repeatMode = LottieDrawable.RESTART
            overlayView.playAnimation()
        } else {
            overlayView.cancelAnimation()
            overlayView.visibility = View.GONE
        }
    }

    /**
     * Null counts as not in picture-in-picture, so the watermark stays visible.
     */
    private fun updatePipMode(isInPipMode: Boolean?) {
        if (isInPipMode == true) {
            waterMarker.visibility = View.GONE
        } else {
            waterMarker.visibility = View.VISIBLE
        }
    }

    /**
     * Null options remove the polygon by id; updates are sent as the caller built them, and only
     * newly added polygons get the dashed green border.
     */
    private fun updatePolygon(state: OlaPolygonState) {
        val polygonOptions = state.options
        if (polygonOptions != null) {
            if (state.isUpdate) {
                mapView?.updatePolygon(polygonOptions.build())
            } else {
                polygonOptions.setBorderOptions(
                    BorderOptions.Builder()
                        .setColor("#54a624")
                        .setDashArray(arrayOf(0.2f, 3f))
                        .setLineType(LineType.dottedType).build()
                )
                mapView?.addPolygon(polygonOptions.build())
            }
        } else {
            mapView?.removePolygon(state.polygonId)
        }
    }

    private fun updatePolyline(state: OlaPolylineState) {
        val polylineOptions = state.options
        if (polylineOptions == null) {
            mapView?.removePolyline(state.polylineId)
            return
        }

        // This colour is set on every added polyline and replaces any colour already in the
        // options.
        polylineOptions.setColor("#db0C182E")
        mapView?.addPolyline(polylineOptions.build())
    }

    private fun handleTravelAdvisory(travelAdvisory: String?) {
        // The traffic line is removed only when both the advisory and the polyline are missing;
        // either one alone still redraws it.
        if (travelAdvisory == null && mapDataViewModel.trafficPolyline.value == null) {
            // Uses the same fixed id as createTrafficPolylineOptions, so this removes that line.
            mapView?.removeTrafficPolyline("route_polyline_")
            return
        }

        // Wraps the polyline and advisory in the smallest route structure the traffic options
        // take: one route holding one empty leg. Any exception is logged and nothing is drawn.
        try {
            val routeInfo = RouteInfoData()
            val route = Route()
            route.overviewPolyline = mapDataViewModel.trafficPolyline.value
            route.travelAdvisory = travelAdvisory
            val leg = Leg()
            route.legs = ArrayList(1)
            route.legs!!.add(0, leg)

            val routes = ArrayList<Route>(1)
            routes.add(route)

            routeInfo.routes = routes
            val trafficPolylineOptions = createTrafficPolylineOptions(routeInfo)
            mapView?.addTrafficPolyline(trafficPolylineOptions)
        } catch (e: Exception) {
            OLog.logError("handlePolylineData Error: " + e.message)
        }
    }

    /**
     * Reassigning the params makes the view apply the new bottom margin; the cast assumes the
     * watermark's parent uses margin layout params.
     */
    private fun updateWaterMarkerMargin(bottomPadding: Int) {
        val layoutParams = waterMarker.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = bottomPadding
        waterMarker.layoutParams = layoutParams
    }

    /**
     * The removal flag wins over everything else; otherwise options must be present, and the icon
     * always follows the selection flag, replacing any icon already in the options.
     */
    private fun updateZoneMarker(zone: OlaZonePointState) {
        if (zone.isToBeRemoved) {
            mapView?.removeMarker(zone.markerId)
            return
        }

        val builder = zone.options!!
        val markerImage = if (zone.isSelected) zoneSelectedIcon else zoneNotSelectedIcon
        builder.setIcon(markerImage)

        // Zones with snippet text become marker views, the type that onMarkerViewClick receives.
        if (builder.getSnippet()?.let { StringUtils.isNotEmpty(it) } == true) {
            mapView?.addMarkerView(zone.options!!.build())
        } else {
            mapView?.addMarker(zone.options!!.build())
        }
    }

    /**
     * Views are bound and map initialisation begins here, but view model observation waits for
     * onMapLoaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapDataViewModel =
            ViewModelProvider(requireActivity()).get(OlaMapViewModel::class.java)

        mapView = view.findViewById(R.id.ola_map_view)
        overlayView = view.findViewById(R.id.overlay_view)
        waterMarker = view.findViewById(R.id.water_marker)
        floatingPinFrame = view.findViewById(R.id.floating_pin_frame)
        ivPickupFloatingPin = view.findViewById(R.id.floating_pin)

        // The saved state reaches the map view before initialize is called from initOlaMap.
        mapView?.onCreate(savedInstanceState)

        // Hidden until onMapLoaded has applied its padding.
        floatingPinFrame.visibility = View.GONE

        initOlaMap()

        waterMarker.setOnClickListener {
            // The tag lookup keeps repeated taps from stacking several bottom sheets.
            if (requireActivity().supportFragmentManager.findFragmentByTag("OlaMapsBottomSheet") == null) {
                OlaMapsBottomSheet().show(requireActivity().supportFragmentManager, "OlaMapsBottomSheet")
            }
        }
    }

    /**
     * Updated only in onCameraMove, so it stays null until the camera first moves, and until then
     * zoomBy only calls its callback.
     */
    private var lastCenter: OlaLatLng? = null

    /**
     * A two-finger drag is reported as a zoom start and sets MULTITOUCH, so onCameraMoveStarted
     * leaves the state alone for the moves it causes.
     */
    override fun onDragStart() {
        mapMoveState = MapMoveState.MULTITOUCH
        mapDataViewModel.postZoomStart(currentCenter())
        multiTouchEndCallback = null
    }

    /**
     * The end event is deferred to onCameraIdle; if the camera is already still, onCameraIdle is
     * called directly because no idle event will arrive.
     */
    override fun onDragEnd() {
        multiTouchEndCallback = {
            mapDataViewModel.postZoomEnd(currentCenter())
            mapMoveState = MapMoveState.IDLE
        }
        if (!cameraMoving) onCameraIdle()
    }

    /**
     * Same deferral as onDragEnd, for a pinch zoom.
     */
    override fun onZoomEnd() {
        setZoomEndCallback()
        if (!cameraMoving) onCameraIdle()
    }

    /**
     * Gesture zoom steps come with duration 0, which zoomBy turns into 10 ms animations.
     */
    override fun onZoom(zoomValue: Float) {
        zoomBy(zoomValue, null, 0)
    }

    /**
     * Waits 1.5 s on the main thread before moving; the builder is built only then, so later
     * changes to it are included, and a view destroyed meanwhile turns the move into a no-op.
     */
    fun updateCameraPositionWithDelay(cameraPosition: OlaCameraPosition.Builder) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(1500)
            mapView?.setCameraPosition(cameraPosition.build())
        }
    }

    /**
     * With neither a target nor bounds, the camera goes to the current location, unless tracking
     * is turned off (the track ride screen). A single point, or no bounds, becomes a delayed
     * centred move. Two or more points are fitted to the bounds.
     */
    private fun applyCameraState(state: OlaCameraState) {
        val padding = mapDataViewModel.padding.value!!
        val bounds = state.bounds

        if (state.target == null && bounds == null) {
            // A null tracking value counts as enabled, and only an explicit false skips the move;
            // padding is applied in both cases.
            if (mapDataViewModel.trackingEnabled.value != false) {
                mapView?.moveCameraToCurrentLocation()
            }
            applyFloatingPinPadding(padding)
            return
        }

        // When bounds hold a single point, that point is used and state.target is ignored.
        if (bounds == null || bounds.latLngs.size == 1) {
            val natCameraPosition = OlaCameraPosition.Builder()
                .setZoomLevel(state.zoomLevel)
                .setDuration(state.durationMs)
                .setBearing(state.bearing)
                .setPaddingBottom(padding.bottom)
                .setPaddingTop(padding.top)
                .setPaddingEnd(padding.end)
                .setPaddingStart(padding.start)

            if (bounds != null) {
                natCameraPosition.setTarget(bounds.latLngs[0])
            } else {
                natCameraPosition.setTarget(state.target!!)
            }

            updateCameraPositionWithDelay(natCameraPosition)
            return
        }

        // Fitted bounds get margin beyond the view model padding: 70 more on the start and end
        // sides and 50 more on top and bottom, so a start padding of 16 becomes 86.
        val update = OlaCameraUpdate(
            bounds,
            padding.start + 70,
            padding.top + 50,
            padding.end + 70,
            padding.bottom + 50
        )
        mapView?.moveCamera(update, state.durationMs)
    }

    /**
     * Uses fixed margins of 60 on every side and a 20 ms move, regardless of the view model
     * padding.
     */
    private fun moveCameraToBounds(olaLatLngBounds: OlaLatLngBounds) {
        val update = OlaCameraUpdate(olaLatLngBounds, 60, 60, 60, 60)
        mapView?.moveCamera(update, 20)
    }

    private fun showPickupFloatingPin() {
        ivPickupFloatingPin.visibility = View.VISIBLE
    }

    private fun hidePickupFloatingPin() {
        ivPickupFloatingPin.visibility = View.GONE
    }

    /**
     * The map is destroyed with the fragment's view and its reference dropped, so later callbacks
     * and delayed moves skip it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.onDestroy()
        mapView = null
        zoomGestureHandler = null
    }

    /**
     * The map view's lifecycle calls here and below mirror the fragment's own.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapLoaded = false
    }

    /**
     * Maps a marker type to its icon; ASSET icons come from the view model's cab entry for
     * markerId and are null when that id has no cab, and any type without a branch gets the
     * fallback bitmap.
     */
    private fun markerBitmap(markerType: MarkerType, markerId: String? = ""): Bitmap? {
        return when (markerType) {
            MarkerType.ZONE_SELECTED -> zoneSelectedIcon
            MarkerType.ZONE_NOT_SELECTED -> zoneNotSelectedIcon
            MarkerType.PICKUP -> pickupBitmap
            MarkerType.IN_TRIP_DROP -> inTripDropBitmap
            MarkerType.STOP -> stopBitmap
            MarkerType.BIKE_PACKAGE_PICKUP -> bikePackagePickupBitmap
            MarkerType.BIKE_PACKAGE_DROP -> bikePackageDropBitmap
            MarkerType.SHARE_RIDE -> shareRideBitmap
            MarkerType.ASSET -> {
                val cabMarker = mapDataViewModel.getCabs().get(markerId)
                if (cabMarker == null) null
                else MapCabImageUtils.getCabBitmap(
                    requireContext(),
                    cabMarker.type,
                    cabMarker.iconName
                )
            }
            else -> fallbackBitmap
        }
    }
    /**
     * Starts a marker builder from the state's id, position, rotation and a density-scaled offset;
     * the position must be non-null.
     */
    private fun createMarkerBuilder(markerState: OlaMarkerState): OlaMarkerOptions.Builder {

        val bitmap = when {
            markerState.type == MarkerType.ASSET -> markerBitmap(
                markerState.type,
                markerState.markerId
            )

            else -> {
                markerBitmap(markerState.type)
            }
        }

        // Density is floored at 1 so offsets never shrink; offset 4 at density 2.75 gives 11 for
        // both x and y.
        val density = resources.displayMetrics.density.coerceAtLeast(1f)
        val markerBuilder = OlaMarkerOptions.Builder()
            .setMarkerId(markerState.markerId)
            .setPosition(markerState.position!!)
            .setRotation(markerState.iconRotation)
            .setIconOffset(
                arrayOf(
                    markerState.iconOffset * density,
                    markerState.iconOffset * density
                )
            )
            .setAnimationEnabled(true)

        // With no bitmap, no icon is set on the builder.
        if (bitmap != null) {
            markerBuilder.setIcon(bitmap)
        }
        return markerBuilder
    }
    /**
     * textColor is used for both the snippet and sub-snippet text, and the info window is anchored
     * at the top.
     */
    private fun createSnippetProperties(snippetState: OlaSnippetOptions): SnippetPropertiesOptions {
        return SnippetPropertiesOptions.Builder()
            .setSnippetTextSize(snippetState.textSize)
            .setSubSnippetTextColor(snippetState.textColor)
            .setSubSnippetTextSize(snippetState.subTextSize)
            .setInfoWindowStrokeWidth(snippetState.strokeWidth)
            .setInfoWindowStrokeColor(snippetState.strokeColor)
            .setRadius(snippetState.radius)
            .setTextColor(snippetState.textColor)
            .setInfoWindowBackgroundColor(snippetState.backgroundColor)
            .setInfoWindowAnchor(AnchorPosition.TOP)
            .build()
    }

    /**
     * The fixed id lets handleTravelAdvisory remove this same line later.
     */
    private fun createTrafficPolylineOptions(routeInfo: RouteInfoData): OlaTrafficPolylineOptions {
        return OlaTrafficPolylineOptions.Builder()
            .setPolylineId("route_polyline_")
            .setRouteInfo(routeInfo)
            .setWidth(3f)
            .build()
    }

    /**
     * Samples the curve from t = 0 upward in steps of 0.0002 while t ≤ 1, about 5000 points;
     * longitude is treated as x and latitude as y on a flat plane.
     */
    private fun buildArcPoints(
        pickupPoint: OlaLatLng,
        currentLatLng: OlaLatLng,
        curveIntensityDegrees: Float,
    ): ArrayList<OlaLatLng> {

        // Quadratic Bézier arc between the two points, its control point offset from the chord's midpoint by the given angle
        val x1 = pickupPoint.longitude
        val y1 = pickupPoint.latitude
        val x2 = currentLatLng.longitude
        val y2 = currentLatLng.latitude

        val cx = (x1 + x2) / 2.0
        val cy = (y1 + y2) / 2.0

        // Flipping the sign when the start lies east of the end keeps the bulge on one side
        // whichever way the chord runs. Example: start (lat 0, lng 0), end (lat 0, lng 2) and 30
        // degrees give slope 0.577, control (lng 1, lat 0.577) and the point at t = 0.5 at (lat
        // 0.289, lng 1); swapping the ends gives the same control.
        val signDx = if (x1 > x2) -1.0 else 1.0
        val slope = signDx * tan(Math.toRadians(curveIntensityDegrees.toDouble()))

        // The offset is the half chord turned a quarter turn and scaled by the slope, so the
        // control point sits on the perpendicular through the midpoint and the line from the start
        // to it meets the chord at the given angle.
        val controlX = cx + slope * (y1 - cy)
        val controlY = cy + slope * (cx - x1)
        val arcPoints = ArrayList<OlaLatLng>()

        var t = 0.0
        while (t <= 1.0) {
            val oneMinusT = 1.0 - t
            val bx = oneMinusT * oneMinusT * x1 + 2 * oneMinusT * t * controlX + t * t * x2
            val by = oneMinusT * oneMinusT * y1 + 2 * oneMinusT * t * controlY + t * t * y2
            arcPoints.add(OlaLatLng(by, bx))

            t += 0.0002
        }
        return arcPoints
    }

    /**
     * The user location is shown only when requested and when the app has all location
     * permissions; in every other case it is hidden.
     */
    private fun setLocationEnabled(enable: Boolean) {
        if (enable && PermissionController.checkAppAllLocationPermission()) {
            mapView?.setLocationVisible(true)
        } else {
            mapView?.setLocationVisible(false)
        }
    }

    /**
     * The observed visible value is passed straight to the handler's scroll flag.
     */
    private fun setMapScrollEnabled(disable: Boolean) {
        zoomGestureHandler?.setScrollEnabled(disable)
    }

    /**
     * The first list item is the current point and the second the pickup; an empty list removes
     * the arc, and a one-item list throws IndexOutOfBoundsException.
     */
    private fun drawArc(points: List<OlaLatLng>) {
        if(points.isEmpty()) {
            mapView?.removePolyline("ARC_ID")
            return
        }
        val arcPoints = buildArcPoints(points[1],points[0],30f)
        val olaPolylineOptions = OlaPolylineOptions.Builder()
            .setPolylineId("ARC_ID")
            .setColor("#000000")
            .setWidth(2f)
            .setPoints(arcPoints)
            .build()
        mapView?.addPolyline(olaPolylineOptions)
    }

    /**
     * A marker view click selects that zone in the view model; views missing an id or a position
     * are ignored.
     */
    override fun onMarkerViewClick(markerView: MarkerView) {
        if (markerView.markerId != null && markerView.markerLatLng != null){
            val olaLatLngWithId = OlaLatLngWithId(
                markerView.markerId!!,
                markerView.markerLatLng!!,
                null
            )
            mapDataViewModel.setSelectedZonePoint(olaLatLngWithId)
        }
    }

    /**
     * The error is only logged; observeViewModel is never reached, so no view model state is
     * drawn.
     */
    override fun onMapLoadFailed(error: String?) {
        OLog.logError("onMapLoadFailed: $error")
    }

    /**
     * Everything that needs a ready map starts here: camera listeners, pin padding, the initial
     * camera from the arguments and view model observation.
     */
    override fun onMapLoaded() {
        MapAnalytics.logMapLoadTime(
            "ola_map",
            (System.currentTimeMillis() - loadStartTime).toString()
        )
        mapLoaded = true
        mapView?.setOnOlaMapsCameraMoveListener(this)
        mapView?.setOnOlaMapsCameraIdleListener(this)
        mapView?.setOnOlaMapsCameraMoveCanceledListener(this)
        mapView?.setOnOlaMapsCameraMoveStartedListener(this)
        mapView?.setOnMarkerClickedListener(this)

        val padding = mapDataViewModel.padding.value

        mapView?.updateFloatingPinPadding(
            padding?.start ?: 0,
            padding?.top ?: 0,
            padding?.end ?: 0,
            padding?.bottom ?: 0,
            true
        )
        // The keys match those written by newInstance; a missing zoom_level reads as 0, and the
        // move runs over 20 ms.
        val initialPosition = OlaCameraPosition.Builder()
            .setTarget(arguments?.getParcelable<LatLng>("default_loc").toOlaLatLng())
            .setZoomLevel(arguments?.getFloat("zoom_level")?.toDouble() ?: 0.0)
             .setPaddingBottom(padding?.bottom ?: 0)
             .setPaddingEnd(padding?.end ?: 0)
             .setPaddingStart(padding?.start ?: 0)
             .setPaddingTop(padding?.top ?: 0)
            .setDuration(20)
            .build()
        mapView?.setCameraPosition(initialPosition)

        // The pin frame becomes visible only now, with the same padding the map received.
        floatingPinFrame.visibility = View.VISIBLE
        floatingPinFrame.setPadding(padding?.start ?: 0, padding?.top ?: 0, padding?.end ?: 0, padding?.bottom ?: 0)

        // Started last so every observed state is applied to a loaded map; LiveData delivers the
        // latest values to the new observers.
        observeViewModel()

    }

    /**
     * Tracks which kind of camera motion is under way; the gesture and move-start handlers set it,
     * and onCameraIdle resets it to IDLE.
     */
    private var mapMoveState: MapMoveState = MapMoveState.IDLE

    /**
     * Besides returning the camera target, each call pushes the current zoom level to the view
     * model; it returns null when there is no map.
     */
    fun currentCenter(): OlaLatLng? {
        val olaCameraPosition = mapView?.getCurrentOlaCameraPosition()
        if (olaCameraPosition != null) {
            mapDataViewModel.setZoom(olaCameraPosition.zoomLevel)
        }
        return olaCameraPosition?.target
    }

    /**
     * The stored lambda runs later in onCameraIdle, so the zoom end is posted with the centre the
     * camera settles at.
     */
    private fun setZoomEndCallback() {
        zoomEndCallback = {
            mapDataViewModel.postZoomEnd(currentCenter())
            mapMoveState = MapMoveState.IDLE
        }
    }

    /**
     * Each camera frame is posted by move type: programmatic moves as non-user dragging, zoom and
     * multitouch as zooming, and user drags or untyped moves as user dragging.
     */
    override fun onCameraMove() {
        cameraMoving = true

        when {
            mapMoveState == MapMoveState.MOVING_PROGRAMMATIC -> mapDataViewModel.postDragging(currentCenter(), false)
            mapMoveState == MapMoveState.ZOOMING || mapMoveState== MapMoveState.MULTITOUCH -> mapDataViewModel.postZooming(currentCenter())
            else -> mapDataViewModel.postDragging(currentCenter(), true)
        }

        // Keeps the latest centre for zoomBy, which zooms around it.
        lastCenter = currentCenter()
    }

    /**
     * Each in-progress move type posts its own end event once, then the state returns to IDLE,
     * except a zoom or multitouch whose end has not been signalled yet. The zoom and multitouch
     * callbacks are cleared after use, so a second idle posts nothing. A gesture that ends while
     * the camera is already idle runs this at once.
     */
    override fun onCameraIdle() {
        cameraMoving = false
        when (mapMoveState) {
            MapMoveState.MOVING -> mapDataViewModel.postDragEnd(currentCenter())
            MapMoveState.MOVING_PROGRAMMATIC -> mapDataViewModel.postProgrammaticDrag(currentCenter())
            MapMoveState.ZOOMING -> {
                // The callback is null until the zoom has ended, so an idle reached mid-pinch
                // posts no zoom end and keeps the zooming state.
                if (zoomEndCallback == null) return
                zoomEndCallback?.invoke()
                zoomEndCallback = null
            }
            MapMoveState.MULTITOUCH -> {
                // The same early return as for zooming, here for a two-finger drag that onDragEnd
                // has not ended yet.
                if (multiTouchEndCallback == null) return
                multiTouchEndCallback?.invoke()
                multiTouchEndCallback = null
            }
            else -> { }
        }

        // Reached after MOVING, programmatic moves and ended gestures, so the next
        // onCameraMoveStarted can pick a new move type.
        mapMoveState = MapMoveState.IDLE

    }

    override fun onCameraMoveCanceled() {

    }

    /**
     * Clearing the end callback keeps any idle reached during the pinch in the ZOOMING state until
     * onZoomEnd sets the callback again.
     */
    override fun onZoomStart() {
        mapDataViewModel.postZoomStart(currentCenter())
        mapMoveState = MapMoveState.ZOOMING
        zoomEndCallback = null
    }

    /**
     * Only a move that starts from IDLE picks a type, so moves during a zoom or multitouch keep
     * that state; reason 3 is treated as programmatic and posts an animation start, and any other
     * reason is treated as a user drag.
     */
    override fun onCameraMoveStarted(reason: Int) {
        cameraMoving = true
        if (mapMoveState == MapMoveState.IDLE) {
            if(reason == 3){
                mapMoveState = MapMoveState.MOVING_PROGRAMMATIC
                mapDataViewModel.postAnimationStart(currentCenter())
            }else{
                mapMoveState = MapMoveState.MOVING
                mapDataViewModel.postDragStart(currentCenter())
            }
        }
    }

    /**
     * Loads the same native library whatever name is requested.
     */
    class MapboxLibraryLoader : LibraryLoader() {
        override fun load(name: String) {
            System.loadLibrary("mapbox-gl")
        }
    }

    /**
     * Builds the map configuration and starts initialisation with this fragment as the callback,
     * which later leads to onMapLoaded or onMapLoadFailed; the pin resource passed here is the
     * same one updateFloatingPinState uses for non-destination pins.
     */
    private fun initOlaMap() {
        val floatingPinOptions = FloatingPinOptions(
            true,
            this,
            2131232753,
            200f
        )
        // The unique id comes from the booking repository, and the interceptors hold the activity
        // only through a weak reference.
        val mapConfig = OlaMapsConfig.Builder()
            .setProjectId("PROJECT_ID_PLACEHOLDER")
            .setUniqueId(externalUserId())
            .setDisplayMode(DisplayMode.LIGHT)
            .setZoomLevel(15.0)
            .setShowDefaultLogo(false)
            .setShowCurrentLocationAtCenter(true)
            .setShowAttribution(false)
            .setEnabled(false)
            .setFloatingPinOptions(floatingPinOptions)
            .setMapBaseUrl("https://maps.provider.example")
            .setAppContext(OlaApp.sContext)
            .setInterceptors(MapRetrofitHelper(WeakReference(requireActivity())).getMapInterceptor())
            .build()
        mapView?.initialize(this, mapConfig)
    }

    /**
     * Falls back to an empty string when the booking state or its id is null.
     */
    private fun externalUserId(): String {
        val stateLiveValue = BookingRepository.getInstance().stateLive.value
        return stateLiveValue?.externalUserId ?: ""
    }

    /**
     * Any failure is printed and then replaced by a plain Exception with a fixed message, which
     * propagates out of construction.
     */
    private fun loadMapboxLibrary() {
        try {
            LibraryLoader.setLibraryLoader(MapboxLibraryLoader())
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception("MapBox initialization failed")
        }
    }

    /**
     * A null state removes the map pin and hides the image view; otherwise the pin moves only when
     * a location is given, and the map pin and the local image view always get the same icon
     * resource.
     */
    private fun updateFloatingPinState(state: FloatingPinState?){
        if (state == null) {
            mapView?.removeFloatingPin()
            hidePickupFloatingPin()
        } else {
            if (state.latLng != null) {
                mapView?.setFloatingPinLocation(state.latLng, false)
                showPickupFloatingPin()
            }
            when (state.state) {
                LocationPinType.DESTINATION -> {
                    mapView?.updateFloatingPinIcon(2131232669)
                    ivPickupFloatingPin.setImageResource(2131232669)
                    showPickupFloatingPin()
                }
                else -> {
                    mapView?.updateFloatingPinIcon(2131232753)
                    ivPickupFloatingPin.setImageResource(2131232753)
                    showPickupFloatingPin()
                }
            }

        }
    }

    /**
     * At most one circle is kept: the old one is removed before any new one is added, so a null
     * state just clears it.
     */
    private fun updateCircle(state: OlaCircleState?) {
        // Remove existing circle if any
        circleId?.let {
            mapView?.removeCircle(it)
            circleId = null
        }
        state?.let {
            val circleOptions = OlaCircleOptions.Builder()
                .setCenter(it.latLng)
                .setColor(it.color)
                .setRadius(it.radius)
                .setOpacity(0.4f)
                .setBorderOptions(
                    BorderOptions.Builder()
                        .setColor("#DC3A4A5C")
                        .setDashArray(arrayOf(0.2f, 3f))
                        .setLineType(LineType.dottedType)
                        .build()
                )

            // The radius goes both into the options and to addCircle.
            circleId = mapView?.addCircle(circleOptions.build(), it.radius)
        }
    }

    /**
     * Each stream drives one render method; observers are tied to the view lifecycle, so they stop
     * when the view is destroyed.
     */
    private fun observeViewModel() {
        mapDataViewModel.floatingPin
            .observe(viewLifecycleOwner, this::updateFloatingPinState)

        mapDataViewModel.zoneMarkers
            .observe(viewLifecycleOwner, this::updateZoneMarker)

        mapDataViewModel.cameraState
            .observe(viewLifecycleOwner, this::applyCameraState)

        mapDataViewModel.bounds
            .observe(viewLifecycleOwner, this::moveCameraToBounds)

        mapDataViewModel.polygons
            .observe(viewLifecycleOwner, this::updatePolygon)

        mapDataViewModel.markers
            .observe(viewLifecycleOwner, this::updateMarker)

        mapDataViewModel.cabMarkers
            .observe(viewLifecycleOwner, this::updateCabMarker)

        mapDataViewModel.polylines
            .observe(viewLifecycleOwner, this::updatePolyline)

        mapDataViewModel.padding
            .observe(viewLifecycleOwner, this::applyFloatingPinPadding)

        mapDataViewModel.bottomPadding
            .observe(viewLifecycleOwner, this::updateWaterMarkerMargin)

        mapDataViewModel.flagged
            .observe(viewLifecycleOwner, this::setOverlayAnimation)

        mapDataViewModel.enabled
            .observe(viewLifecycleOwner, this::setLocationEnabled)

        mapDataViewModel.circle
            .observe(viewLifecycleOwner, this::updateCircle)

        mapDataViewModel.inPipMode
            .observe(viewLifecycleOwner, this::updatePipMode)

        mapDataViewModel.visible
            .observe(viewLifecycleOwner, this::setMapScrollEnabled)

        mapDataViewModel.routePoints.observe(viewLifecycleOwner , this::drawArc)

        mapDataViewModel.travelAdvisory.observe(viewLifecycleOwner, this::handleTravelAdvisory)

    }

    companion object {

        /**
         * The bundle is attached first and filled afterwards; it is the same object, so the
         * fragment sees both keys, which onMapLoaded reads.
         */
        fun newInstance(defaultLoc: LatLng, zoomLevel: Float): NewOlaMapFragment {
            val args = Bundle()
            return NewOlaMapFragment().apply {
                arguments = args
            }.also {
                args.apply {
                    putFloat("zoom_level", zoomLevel)
                    putParcelable("default_loc", defaultLoc)
                }
            }
        }
    }
}
