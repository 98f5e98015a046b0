/*
 * Hosts a Mapbox map inside a ConstraintLayout and turns public map calls (markers, polylines,
 * polygons, circles, camera, floating pin, listeners) into calls on helper managers. The managers
 * are built lazily from the map, map view and config that onMapAttached() stores, and cached. A
 * getter returns null while its inputs are missing, so calls made too early do nothing instead of
 * failing. Many calls are also gated on isMapLoaded(), which needs a fully loaded style. The
 * managers build on each other: the marker manager needs the polyline controller and the symbol
 * manager, and the floating pin manager needs the marker manager. clearReferences() releases and
 * drops them all, after which onMapAttached() has to run again.
 */
package com.ixtatix.maps.navigation.v5.navigation

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager as AnnotationCircleManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.ixtatix.maps.mapslibrary.camera.OlaCameraPosition
import com.ixtatix.maps.mapslibrary.camera.OlaCameraUpdate
import com.ixtatix.maps.mapslibrary.extensions.toPoint
import com.ixtatix.maps.mapslibrary.interfaces.exposed.FloatingPinController
import com.ixtatix.maps.mapslibrary.listeners.MapClickListenerManager
import com.ixtatix.maps.mapslibrary.listeners.OlaMapsCameraListenerManager
import com.ixtatix.maps.mapslibrary.manager.CameraManager
import com.ixtatix.maps.mapslibrary.manager.CircleManager
import com.ixtatix.maps.mapslibrary.manager.FloatingPinManager
import com.ixtatix.maps.mapslibrary.manager.InfoWindowManager
import com.ixtatix.maps.mapslibrary.manager.MarkerAnimationManager
import com.ixtatix.maps.mapslibrary.manager.MarkerManager
import com.ixtatix.maps.mapslibrary.manager.PolyLineHolder
import com.ixtatix.maps.mapslibrary.manager.PolygonManager
import com.ixtatix.maps.mapslibrary.manager.PolylineMapController
import com.ixtatix.maps.mapslibrary.manager.RoutePolylineManager
import com.ixtatix.maps.mapslibrary.manager.TrafficPolylineManager
import com.ixtatix.maps.mapslibrary.models.OlaCircleOptions
import com.ixtatix.maps.mapslibrary.models.OlaLatLng
import com.ixtatix.maps.mapslibrary.models.OlaMapsConfig
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions
import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions
import com.ixtatix.maps.mapslibrary.models.OlaPolylineOptions
import com.ixtatix.maps.mapslibrary.models.OlaTrafficPolylineOptions
import com.ixtatix.maps.mapslibrary.utils.Convertor
import com.ixtatix.maps.mapslibrary.utils.DataMapper
import com.ixtatix.maps.mapslibrary.utils.MapViewWrapper
import com.ixtatix.maps.mapslibrary.utils.PointGenerator
import com.ixtatix.maps.navigation.ui.v5.map.NavigationMap

/**
 * The default defStyleAttr of -1 is passed straight to ConstraintLayout. The FloatingPinController
 * contract is met by updateFloatingPinIcon().
 */
open class NavigationMapBaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr), FloatingPinController, LifecycleOwner {

    /**
     * Assigned only by onMapAttached(), which builds a new one for each non-null map. The marker
     * manager and the polyline controller both need it, so neither can be built before a map is
     * attached.
     */
    private var cameraManager: CameraManager? = null
    /**
     * Created on demand by the lifecycle getter with this view as owner. It can also be replaced
     * or read through its accessors.
     */
    @JvmField
    protected var lifecycleRegistry: LifecycleRegistry? = null

    private var animationHelper: MarkerAnimationManager? = null
    /**
     * Only stored and returned here, starting as true. Nothing in this class reads it.
     */
    @JvmField
    protected var bearingPulse: Boolean = true
    private var bezierCurveManager: PolyLineHolder? = null
    @JvmField
    protected var staleStateEnabled: Boolean = false
    /**
     * Unlike the polygon manager, this one is built with its own DataMapper.
     */
    private var circleManager: CircleManager? = null
    /**
     * Overwritten on every onMapAttached() call. A null value keeps the marker manager from being
     * built.
     */
    private var config: OlaMapsConfig? = null
    private var trafficPolylineManager: TrafficPolylineManager? = null
    /**
     * One DataMapper is created on first use and shared by the polygon manager. clearReferences() does not
     * reset it.
     */
    private val dataMapperLazy: Lazy<DataMapper> = lazy { DataMapper() }
    private var floatingPinManager: FloatingPinManager? = null
    /**
     * The map and view are the inputs that every lazy getter checks. Most getters need the map,
     * and only some also need the view.
     */
    private var mapboxMap: MapboxMap? = null
    private var mapView: MapView? = null
    @JvmField
    protected var navigationMap: NavigationMap? = null
    private var markerViewManager: MarkerManager? = null
    private var olaMapsBrandingManager: MapViewWrapper? = null
    private var olaMapsCameraListenerManager: OlaMapsCameraListenerManager? = null
    private var olaMapsListenerManager: MapClickListenerManager? = null
    private var olaMapsManager: PolylineMapController? = null
    /**
     * Taken from the polyline controller instead of being built here. clearReferences() calls
     * onDestroy() on it.
     */
    private var symbolManager: SymbolManager? = null
    private var polyLineManager: RoutePolylineManager? = null
    private var polygonManager: PolygonManager? = null

    private val dataMapper: DataMapper
        get() = dataMapperLazy.value

    /**
     * Not gated on isMapLoaded(), so this works as soon as a map is attached.
     */
    open fun removePolyline(polylineId: String) {
        getPolyLineManager()?.removePolyline(polylineId)
    }

    /**
     * Not gated on isMapLoaded(), so this reaches the traffic manager as soon as onMapAttached() has
     * supplied a map, whether or not the style has loaded.
     */
    @Throws(Exception::class)
    open fun removeTrafficPolyline(polylineId: String) {
        getTrafficPolylineManager()?.removeByPolylineId(polylineId)
    }

    /**
     * Goes through getFloatingPinManager(), which returns null and logs an error until the style
     * has loaded.
     */
    open fun setFloatingPinLocation(floatingPinLocation: OlaLatLng, shouldUpdateMovement: Boolean) {
        getFloatingPinManager()?.updateLocation(floatingPinLocation, shouldUpdateMovement)
    }

    open fun updateFloatingPinPadding(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        shouldUpdateFloatingPinPadding: Boolean
    ) {
        // Passes the floatingPinManager field, not its getter. If the pin manager has not been
        // built yet, null is passed on.
        getOlaMapsManager()?.updatePadding(
            floatingPinManager,
            left,
            top,
            right,
            bottom,
            shouldUpdateFloatingPinPadding
        )
    }

    /**
     * Forwards to updateMarker, while addMarker() forwards to updateMarkerView.
     */
    open fun addMarkerView(olaMarkerOptions: OlaMarkerOptions) {
        getMarkerViewManager()?.updateMarker(olaMarkerOptions)
    }

    open fun stopMarkerAnimation(markerId: String?) {
        // A false result logs an error and returns without starting or stopping anything.
        if (!isMapLoaded()) return
        getAnimationHelper()?.stopPulse(markerId)
    }

    /**
     * Uses the field directly. It is set only by onMapAttached() with a non-null map, so a call
     * before that does nothing.
     */
    open fun setCameraPosition(olaCameraPosition: OlaCameraPosition) {
        if (!isMapLoaded()) return
        cameraManager?.updateCameraPosition(olaCameraPosition)
    }

    open fun addMarker(olaMarkerOptions: OlaMarkerOptions) {
        if (!isMapLoaded()) return
        getMarkerViewManager()?.updateMarkerView(olaMarkerOptions)
    }

    @Throws(Exception::class)
    open fun updatePolygon(olaPolygonOptions: OlaPolygonOptions) {
        if (!isMapLoaded()) return
        getPolygonManager()?.updatePolygon(olaPolygonOptions)
    }


    /**
     * Needs only the map. The callers do the style check before asking for it.
     */
    internal fun getAnimationHelper(): MarkerAnimationManager? {
        if (animationHelper == null) {
            mapboxMap?.let {
                animationHelper = MarkerAnimationManager(it)
            }
        }
        return animationHelper
    }

    fun getBearingPulse(): Boolean {
        return bearingPulse
    }

    /**
     * Wraps the route polyline manager, so both share one set of polylines. The wrapper is rebuilt
     * after clearReferences() along with that manager.
     */
    internal fun getBezierCurveManager(): PolyLineHolder? {
        // The first getPolyLineManager() call may build the route manager, and the second then
        // returns the same cached instance.
        if (bezierCurveManager == null && getPolyLineManager() != null) {
            bezierCurveManager = PolyLineHolder(getPolyLineManager()!!)
        }
        return bezierCurveManager
    }

    internal fun getCircleManager(): CircleManager? {
        // This returns null and logs until the style has loaded. The inner check repeats the style
        // test and also needs the view, because the annotation CircleManager is built from view,
        // map and style.
        if (!isMapLoaded()) return null
        if (circleManager == null && mapboxMap?.style != null) {
            val style = mapboxMap?.style
            if (style != null && style.isFullyLoaded && mapView != null) {
                circleManager = CircleManager(
                    mapboxMap,
                    context,
                    AnnotationCircleManager(mapView!!, mapboxMap!!, mapboxMap!!.style!!),
                    mapboxMap!!.style!!, DataMapper(), PointGenerator()
                )
            }
        }
        return circleManager
    }

    open fun getCurrentOlaCameraPosition(): OlaCameraPosition? {
        return cameraManager?.getCameraPosition()
    }

    /**
     * The getter call in the condition may build the marker manager, which fills the field passed
     * below.
     */
    internal fun getFloatingPinManager(): FloatingPinManager? {
        if (!isMapLoaded()) return null
        if (floatingPinManager == null && getMarkerViewManager() != null) {
            floatingPinManager = FloatingPinManager(
                context,
                mapView,
                mapboxMap,
                markerViewManager
            )
        }
        return floatingPinManager
    }

    /**
     * No lifecycle state is set here, so the registry stays in its initial state until the caller
     * moves it.
     */
    override val lifecycle: Lifecycle
        get() {
            if (lifecycleRegistry == null) {
                lifecycleRegistry = LifecycleRegistry(this)
            }
            return lifecycleRegistry!!
        }

    fun getLifecycleRegistry(): LifecycleRegistry? {
        return lifecycleRegistry
    }

    /**
     * Built only when the style is loaded and onMapAttached() supplied a map, a view and a config,
     * because cameraManager and config are set nowhere else. Until then this returns null and
     * marker calls do nothing. Once built, it is cached until clearReferences().
     */
    internal fun getMarkerViewManager(): MarkerManager? {
        if (!isMapLoaded()) return null
        if (markerViewManager == null && mapView != null && mapboxMap != null) {
            // Both come only from onMapAttached(). If that call passed a null config, this stays
            // null and every marker call is dropped.
            if (cameraManager != null && config != null) {
                markerViewManager = MarkerManager(
                    context,
                    mapView,
                    mapboxMap,
                    getSymbolManager(),
                    getOlaMapsManager(),
                    config!!,
                    Convertor(),
                    cameraManager,
                    getOlaMapsListenerManager(),
                    InfoWindowManager()
                )
            }
        }
        return markerViewManager
    }

    fun getNavigationMap(): NavigationMap? {
        return navigationMap
    }

    internal fun getOlaMapsBrandingManager(): MapViewWrapper? {
        // Needs only the view, so a map is not required at this point.
        if (olaMapsBrandingManager == null && mapView != null) {
            olaMapsBrandingManager = MapViewWrapper(mapView!!)
        }
        return olaMapsBrandingManager
    }

    internal fun getOlaMapsCameraListenerManager(): OlaMapsCameraListenerManager? {
        if (olaMapsCameraListenerManager == null && mapboxMap != null) {
            olaMapsCameraListenerManager = OlaMapsCameraListenerManager(mapboxMap!!)
        }
        return olaMapsCameraListenerManager
    }

    internal fun getOlaMapsListenerManager(): MapClickListenerManager? {
        if (olaMapsListenerManager == null && mapboxMap != null) {
            olaMapsListenerManager = MapClickListenerManager(mapboxMap!!)
        }
        return olaMapsListenerManager
    }

    /**
     * Needs the camera manager, so it stays null until onMapAttached() has been given a map. The
     * branding wrapper is built on the way if the view is set.
     */
    internal fun getOlaMapsManager(): PolylineMapController? {
        // The branding getter in the condition builds the wrapper as a side effect, and the second
        // call reuses it.
        if (olaMapsManager == null && mapView != null && mapboxMap != null && cameraManager != null && getOlaMapsBrandingManager() != null) {
            olaMapsManager = PolylineMapController(
                context,
                mapView,
                mapboxMap,
                cameraManager,
                getOlaMapsBrandingManager()
            )
        }
        return olaMapsManager
    }

    internal fun getPolyLineManager(): RoutePolylineManager? {
        if (polyLineManager == null && mapboxMap != null) {
            polyLineManager = RoutePolylineManager(mapboxMap)
        }
        return polyLineManager
    }

    internal fun getPolygonManager(): PolygonManager? {
        if (polygonManager == null && mapboxMap != null) {
            // The only user of the shared dataMapper.
            polygonManager = PolygonManager(mapboxMap!!, dataMapper)
        }
        return polygonManager
    }

    internal fun getSymbolManager(): SymbolManager? {
        // If the polyline controller cannot be built yet, the field stays null and the next call
        // tries again.
        if (symbolManager == null) {
            symbolManager = getOlaMapsManager()?.symbolManager
        }
        return symbolManager
    }

    internal fun getTrafficPolylineManager(): TrafficPolylineManager? {
        if (trafficPolylineManager == null && mapboxMap != null) {
            trafficPolylineManager = TrafficPolylineManager(mapboxMap!!, context)
        }
        return trafficPolylineManager
    }

    /**
     * Returns null before a map is attached. Otherwise it returns whatever points the route
     * manager holds.
     */
    open fun getWaypoints(): List<OlaLatLng>? {
        return getPolyLineManager()?.getLatLngs()
    }

    override fun updateFloatingPinIcon(floatingPinIcon: Int, floatingPinIconSize: Float) {
        getFloatingPinManager()?.updateIcon(floatingPinIcon, floatingPinIconSize)
    }

    /**
     * Returns the new circle's id, which removeCircle() takes, or null when the circle manager
     * cannot be built yet.
     */
    open fun addCircle(olaCircleOptions: OlaCircleOptions, circleRadiusInMeters: Float): Long? {
        return getCircleManager()?.addCircle(olaCircleOptions, circleRadiusInMeters)
    }

    @Throws(Exception::class)
    open fun addPolygon(olaPolygonOptions: OlaPolygonOptions) {
        if (!isMapLoaded()) return
        getPolygonManager()?.drawPolygon(olaPolygonOptions)
    }

    @Throws(Exception::class)
    open fun addPolyline(polylineOptions: OlaPolylineOptions) {
        if (!isMapLoaded()) return
        getPolyLineManager()?.drawPolyline(polylineOptions)
    }

    @Throws(Exception::class)
    open fun addTrafficPolyline(trafficPolylineOptions: OlaTrafficPolylineOptions?) {
        // Not gated on isMapLoaded(). Null options are passed through as they are.
        getTrafficPolylineManager()?.drawTrafficPolyline(trafficPolylineOptions)
    }

    open fun animateMarker(markerId: String?, duration: Long) {
        if (!isMapLoaded()) return
        getAnimationHelper()?.startPulse(markerId, duration)
    }

    open fun moveCamera(olaCameraUpdate: OlaCameraUpdate, durationMs: Int) {
        if (!isMapLoaded()) return
        // durationMs goes to animateCamera unchanged.
        cameraManager?.animateCamera(olaCameraUpdate, durationMs)
    }

    fun isStaleStateEnabled(): Boolean {
        return staleStateEnabled
    }

    /**
     * True only once the map has a style that reports fully loaded, so it is false before
     * onMapAttached(), while a style loads, and again after clearReferences() drops the map. Every false result
     * logs an error, so each guarded call made too early adds a log line.
     */
    fun isMapLoaded(): Boolean {
        // A missing map or style makes the safe-call chain null, and null == true is false.
        val isMapLoaded: Boolean = (mapboxMap?.style?.isFullyLoaded == true)
        if (!isMapLoaded) {
            Log.e(
                "OlaMapView",
                "OlaMaps is not fully loaded yet. Please wait for it to load completely"
            )
        }
        return isMapLoaded
    }

    @Throws(Exception::class)
    open fun animateMarkerMove(
        srcOlaLatLng: OlaLatLng,
        enOlaLatLng: OlaLatLng,
        olaMarkerOptions: OlaMarkerOptions,
        duration: Long
    ) {
        if (!isMapLoaded()) return
        // Both endpoints are turned into points first, and each call gets a new InfoWindowManager.
        getAnimationHelper()?.animateMarkerAlongRoute(
            context, srcOlaLatLng.toPoint(), enOlaLatLng.toPoint(), olaMarkerOptions, duration,
            InfoWindowManager()
        )
    }

    open fun setAllGesturesEnabled(isEnabled: Boolean) {
        if (!isMapLoaded()) return
        getOlaMapsManager()?.setGesturesEnabled(isEnabled)
    }

    fun setBearingPulse(value: Boolean) {
        bearingPulse = value
    }

    fun setLifecycleRegistry(value: LifecycleRegistry?) {
        lifecycleRegistry = value
    }

    fun setNavigationMap(value: NavigationMap?) {
        navigationMap = value
    }

    /**
     * Needs only a map from onMapAttached(). Before that the listener is silently dropped and has to
     * be set again later.
     */
    open fun setOnMapLongClickedListener(
        onOlaMapsLongClickedListener: MapClickListenerManager.OnMapLongClickListener?
    ) {
        // Adds to the listener manager, unlike the marker and brand listeners below, which replace
        // one slot.
        getOlaMapsListenerManager()?.addLongClickListener(onOlaMapsLongClickedListener)
    }

    open fun setOnMarkerClickedListener(listener: MapClickListenerManager.OnMarkerViewClickListener?) {
        // Assigning the property replaces any earlier marker click listener, and null clears it.
        getOlaMapsListenerManager()?.clickListener = listener
    }

    open fun setOnOlaBrandClickListener(listener: MapClickListenerManager.OnMarkerClickListener?) {
        getOlaMapsListenerManager()?.setOnMarkerClickListener(listener)
    }

    /**
     * Camera listeners are kept only while this manager exists. clearReferences() removes them, and they
     * must be set again after re-initializing.
     */
    open fun setOnOlaMapsCameraIdleListener(listener: OlaMapsCameraListenerManager.OnCameraIdleListener) {
        getOlaMapsCameraListenerManager()?.setOnCameraIdleListener(listener)
    }

    open fun setOnOlaMapsCameraMoveCanceledListener(listener: OlaMapsCameraListenerManager.OnCameraMoveCanceledListener) {
        getOlaMapsCameraListenerManager()?.setOnCameraMoveCanceledListener(listener)
    }

    open fun setOnOlaMapsCameraMoveListener(listener: OlaMapsCameraListenerManager.OnCameraMoveListener) {
        getOlaMapsCameraListenerManager()?.setOnCameraMoveListener(listener)
    }

    open fun setOnOlaMapsCameraMoveStartedListener(onOlaMapsCameraMoveStartedListener: OlaMapsCameraListenerManager.OnCameraMoveStartedListener) {
        getOlaMapsCameraListenerManager()?.setOnCameraMoveStartedListener(
            onOlaMapsCameraMoveStartedListener
        )
    }

    fun setStaleStateEnabled(value: Boolean) {
        staleStateEnabled = value
    }

    /**
     * Resources are released first because the nulling below would cut off access to them.
     * getSymbolManager() is used instead of the field, so it may build the polyline controller
     * just before release() is called on it.
     */
    open fun clearReferences() {
        // Release the managers' resources, then drop every reference held by this view
        getSymbolManager()?.onDestroy()
        // Safe calls on the fields, so managers never built are skipped instead of being created
        // only to be cleared.
        markerViewManager?.clearAll()
        olaMapsManager?.release()
        floatingPinManager?.reset()
        olaMapsListenerManager?.removeMapClickListener()
        olaMapsCameraListenerManager?.removeListeners()
        animationHelper?.clearAnimators()

        // After this every lazy getter returns null and isMapLoaded() is false until
        // onMapAttached() runs again.
        mapboxMap = null
        mapView = null
        config = null
        cameraManager = null
        // The navigation map is dropped here as well, though only its setter ever assigns it.
        navigationMap = null
        markerViewManager = null
        olaMapsManager = null
        symbolManager = null
        floatingPinManager = null
        polyLineManager = null
        olaMapsListenerManager = null
        olaMapsCameraListenerManager = null
        polygonManager = null
        animationHelper = null
        bezierCurveManager = null
        trafficPolylineManager = null
        olaMapsBrandingManager = null
        circleManager = null
    }

    /**
     * A null map or view leaves the previous one in place, but config is always overwritten, even
     * with null. Each non-null map gets a fresh CameraManager. Managers already built lazily stay
     * bound to the earlier map unless clearReferences() ran first.
     */
    fun onMapAttached(mapBox: MapboxMap?, mapView: MapView?, olaMapsConfig: OlaMapsConfig?) {
        mapBox?.let {
            mapboxMap = it
            // The camera manager is the one helper built right away and not on first use. Any
            // earlier instance is replaced.
            cameraManager = CameraManager(it)
        }
        mapView?.let {
            this.mapView = it
        }
        this.config = olaMapsConfig
    }

    /**
     * Gated through getCircleManager(), so before the style has loaded the id is ignored and an
     * error is logged.
     */
    open fun removeCircle(circleId: Long) {
        getCircleManager()?.removeCircle(circleId)
    }

    open fun removeFloatingPin() {
        getFloatingPinManager()?.removeFromMap()
    }

    /**
     * Also gated on a loaded style, and on a non-null config, through getMarkerViewManager().
     */
    open fun removeMarker(markerId: String) {
        getMarkerViewManager()?.removeMarker(markerId)
    }

    @Throws(Exception::class)
    open fun removePolygon(id: String?) {
        // Not gated on isMapLoaded(). It needs only an attached map.
        getPolygonManager()?.removePolygon(id)
    }

    /**
     * True when the map's style has fully loaded; see isMapLoaded().
     */
    fun isMapReady(): Boolean = isMapLoaded()

    /**
     * Only stored here. clearReferences() leaves it unchanged.
     */
    private var navigationPuckMode = false

    /**
     * While navigating, whether the location puck shows the navigation icon rather than the
     * normal one. Off until set.
     */
    fun isNavigationPuckMode(): Boolean = navigationPuckMode

    /**
     * Only records the flag. No map call is made.
     */
    fun setNavigationPuckMode(enabled: Boolean) {
        navigationPuckMode = enabled
    }
}
