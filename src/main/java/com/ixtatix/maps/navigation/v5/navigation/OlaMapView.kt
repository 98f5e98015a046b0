/*
 * Hosts a Mapbox map view inside a custom view and drives map styling, the location puck, camera
 * padding and turn-by-turn route display. The caller first calls initialize with a config. It
 * validates the config, sets up analytics, HTTP interceptors and location handling, and requests
 * the map asynchronously. onMapReady then loads the style, and the style callback builds the
 * NavigationMap and sets up the location component. updateNavigation switches into navigation
 * mode, rebuilds the puck, stores the route in list, and posts route drawing and camera movement
 * to the main thread. The four camera padding fields are shared by several camera helpers and are
 * set by moveCameraToLocation. The host must forward its lifecycle calls here, and onDestroy tears
 * everything down before dropping references.
 */
package com.ixtatix.maps.navigation.v5.navigation

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProviders
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.OnLocationClickListener
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.config.LogConfig
import com.moengage.core.config.GeofenceConfig
import com.moengage.core.config.FcmConfig
import com.ixtatix.maps.BuildConfig
import com.ixtatix.maps.R
import com.ixtatix.maps.mapslibrary.analytics.OlaMapEvent as AnalyticsEvent
import com.ixtatix.maps.mapslibrary.analytics.OlaMapEventParam as AnalyticsParam
import com.ixtatix.maps.mapslibrary.analytics.DefaultAnalyticsLogger
import com.ixtatix.maps.mapslibrary.extensions.invertVisibility
import com.ixtatix.maps.mapslibrary.interfaces.MapEventListener
import com.ixtatix.maps.mapslibrary.models.OlaMapsConfig
import com.ixtatix.maps.mapslibrary.utils.DisplayMode
import com.ixtatix.maps.mapslibrary.utils.Language as TileLanguage
import com.ixtatix.maps.navigation.interfaces.LocationUpdateListener
import com.ixtatix.maps.navigation.interfaces.NavigationLocationChangeListener
import com.ixtatix.maps.navigation.interfaces.PolyLineDrawListener
import com.ixtatix.maps.navigation.ui.v5.ContextHelper
import com.ixtatix.maps.navigation.ui.v5.MapStatusCallback
import com.ixtatix.maps.navigation.ui.v5.NavigationContract
import com.ixtatix.maps.navigation.ui.v5.NavigationPresenter
import com.ixtatix.maps.navigation.ui.v5.NavigationStatusCallback
import com.ixtatix.maps.navigation.ui.v5.NavigationViewEventDispatcher
import com.ixtatix.maps.navigation.ui.v5.NavigationViewModel
import com.ixtatix.maps.navigation.ui.v5.NavigationViewOptions
import com.ixtatix.maps.navigation.ui.v5.ThemeSwitcher
import com.ixtatix.maps.navigation.ui.v5.map.MapPaddingAdjustor
import com.ixtatix.maps.navigation.ui.v5.map.NavigationMap
import com.ixtatix.maps.navigation.v5.model.route.NavigationError
import com.ixtatix.maps.navigation.v5.model.routeupdate.ETARefresh
import com.ixtatix.maps.navigation.v5.utils.NavigationEnums
import com.ixtatix.maps.navigation.v5.utils.Permissions
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OlaMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NavigationMapBaseView(context, attrs, defStyleAttr), OnMapReadyCallback, NavigationContract {

    private val logTag = OlaMapView::class.java.simpleName

    /**
     * Filled from the inflated layout by findMapView during init and nulled by clearReferences;
     * clear still needs it to stop, destroy and detach the map view.
     */
    var mapView: MapView? = null
    private var navigationHelper: NavigationPresenter? = null
    private var eventDispatcher: NavigationViewEventDispatcher? = null
    private var navigationViewModel: NavigationViewModel? = null
    private var locationListener: OnLocationClickListener? = null
    private var navigationStatusCallback: NavigationStatusCallback? = null
    private var mapsStatusCallback: MapStatusCallback? = null
    private var cameraPaddingManager: MapPaddingAdjustor? = null
    private var savedCameraPosition: CameraPosition? = null
    /**
     * Set true once the first style load finishes. While it is true, initialize skips getMapAsync
     * and reports onMapLoaded right away. clear resets it to false.
     */
    private var mapReloading = false

    /**
     * Set by setNavigationPadding once an overview padding reaches navigationMap; RecenterCallback
     * recenters a navigating view only while this is still false.
     */
    internal var isPaddingApplied = false
        private set

    private var locationTracking = true

    /**
     * Current route set. updateNavigation replaces it with exactly one route.
     * startNavigationTracking reads the first route's first maneuver as the start and the last
     * route's geometry for the destination.
     */
    var list: MutableList<DirectionsRoute> = ArrayList()

    private var config: OlaMapsConfig? = null
    var startNavigationTime: Long = 0
    private var mapboxMap: MapboxMap? = null
    var initeNavigationTime: Long = 0
    private var mapRoute: NavigationMapRoute? = null
    /**
     * Set by updateNavigation. The polyline listener subtracts it from the current time, so a
     * route drawn 350 ms after the update logs a load time of 350.
     */
    private var routeUpdateTime: Long = 0
    private var routeStarted = false
    /**
     * Padding ordered left, top, right, bottom, as last passed to moveCameraToLocation;
     * getPaddingValues, resetCameraPosition and startNavigationTracking read these four values.
     */
    private var cameraPaddingLeft = 0
    private var cameraPaddingTop = 0
    private var cameraPaddingRight = 0
    private var cameraPaddingBottom = 0
    private var navigationMapRouteBackup: NavigationMapRoute? = null
    private var cameraMoveListener: MapboxMap.OnCameraMoveListener? = null
    private var minZoom = 3.0
    private var maxZoom = 18.0
    private var lastRouteId = ""
    private var isPoiZoomOnClickEnabled = false
    private var routeLatLngs: MutableList<LatLng> = ArrayList()
    private var locationUpdateListener: LocationUpdateListener? = null

    /**
     * Set true by updateNavigation. setupLocationComponent and activateLocationComponent read it
     * to choose the puck, whether the default location engine is used, and whether to zoom to the
     * user.
     */
    internal var isNavigating = false
        private set

    private var lastLocation: Location? = null
    /**
     * Zoom used when tracking starts outside navigation; applyZoomConfig overwrites it with the
     * config's default zoom level.
     */
    private var defaultZoom = 12.0
    /**
     * Filled by updateNavigation when a session id is given. Polyline events are logged only while
     * it is non-empty, and clearReferences empties it.
     */
    private var sessionId = ""
    private var cameraIdleListener: MapboxMap.OnCameraIdleListener? = null
    private var mapsListener: MapEventListener? = null
    /**
     * Puck drawables for the navigation branch of setupLocationComponent; isNavigationPuckMode
     * picks which of the two is used.
     */
    private var normalPuckIconId: Int = R.drawable.ic_puck_car
    private var navigationPuckIconId: Int = R.drawable.ic_puck_navigation

    var polyLineDrawListener: PolyLineDrawListener

    private var mapStyleListener: MapEventListener? = null

    /**
     * The map library instance must exist before the layout containing the MapView is inflated, so
     * getInstance runs before initViews.
     */
    init {
        Mapbox.getInstance(context, null)
        ThemeSwitcher.setTheme(context, attrs)
        initViews()
        // Both outcomes log the same event with the time elapsed since routeUpdateTime, and
        // failures add the error text. Nothing is logged before updateNavigation has supplied a
        // session id.
        polyLineDrawListener = object : PolyLineDrawListener {
            override fun onPolyLineDrawFailed(errorMsg: String) {
                if (sessionId.isNotEmpty()) {
                    config?.analyticsLogger?.logEvent(
                        AnalyticsEvent.OLAMAP_POLYLINE_RENDERED, mapOf(
                            AnalyticsParam.ID to sessionId,
                            AnalyticsParam.LOAD_ERROR to errorMsg,
                            AnalyticsParam.LOAD_TIME to (System.currentTimeMillis() - routeUpdateTime)
                        )
                    )
                }
            }

            override fun onPolyLineDrawn() {
                if (sessionId.isNotEmpty()) {
                    config?.analyticsLogger?.logEvent(
                        AnalyticsEvent.OLAMAP_POLYLINE_RENDERED, mapOf(
                            AnalyticsParam.ID to sessionId,
                            AnalyticsParam.LOAD_TIME to (System.currentTimeMillis() - routeUpdateTime)
                        )
                    )
                }
            }
        }
        mapStyleListener = object : MapEventListener {
        }
    }

    private fun removeNavigationStatusCallback() {
        getNavigation()
        navigationStatusCallback = null
    }

    private fun clearLocationChangeListener() {
        navigationViewModel?.setLocationChangeListener(null)
    }

    // The navigation engine is not handed out from here; the view model is only queried
    private fun getNavigation(): NavigationEngine? {
        navigationViewModel?.retrieveNavigation()
        return null
    }

    /**
     * getLayer returns null when the style has no such layer, so a style without it is left
     * untouched.
     */
    private fun setPoiLayerVisibility(visibility: String, style: Style) {
        style.getLayer("ola-pois")?.setProperties(PropertyFactory.visibility(visibility))
    }

    /**
     * The navigation POI and road closure layers take the given visibility. The regular POI and
     * building name layers take the value returned by invertVisibility.
     */
    private fun setTBTLayerVisibility(visibility: String, style: Style) {
        style.getLayer("poi")?.setProperties(PropertyFactory.visibility(visibility.invertVisibility()))
        style.getLayer("building_name")?.setProperties(PropertyFactory.visibility(visibility.invertVisibility()))
        style.getLayer("poi_tbt")?.setProperties(PropertyFactory.visibility(visibility))
        style.getLayer("road_closures_label")?.setProperties(PropertyFactory.visibility(visibility))
        if (visibility == "visible") {
            // The current time is captured into literals when the filter is built. A closure is
            // therefore shown only if its start is at or before this call and its end at or after
            // it; for example, start 100, end 200 and a call at 150 keeps it.
            val roadClosureLayer: LineLayer? = style.getLayerAs("road_closures_label")
            // Only show closures that are active right now
            val activeClosureFilter = Expression.all(
                Expression.lte(
                    Expression.get("start_time_utc"),
                    Expression.literal(System.currentTimeMillis())
                ),
                Expression.gte(
                    Expression.get("end_time_utc"),
                    Expression.literal(System.currentTimeMillis())
                )
            )
            roadClosureLayer?.setFilter(activeClosureFilter)
        }
    }

    @SuppressLint("MissingPermission")
    private fun setupLocationComponent(isZoomToLocation: Boolean = true, iconZoomScale: Float = 1.0f) {
        if (mapView?.isDestroyed ?: true) return
        val appContext = config?.context!!
        var zoomScale = iconZoomScale
        // A positive config iconZoomScale overrides the argument: with a config value of 0.8 the
        // 0.6 computed in onCreate is ignored, while a config value of 0 keeps the argument.
        // zoomScale is read only in the navigation branch, as the maximum icon scale.
        config?.let {
            val configZoomScale = it.iconZoomScale
            if (configZoomScale > 0.0) {
                zoomScale = configZoomScale
            }
        }
        // Navigation uses the navigation puck, otherwise the location dot with an optional bearing pulse
        val locationComponentOptions = if (isNavigating) {
            // In navigation the icon grows from 0.4 at low zoom to zoomScale at high zoom, and
            // tracking waits for a first move beyond the threshold of 100 before following.
            val builder = LocationComponentOptions.builder(appContext)
                .gpsDrawable(R.drawable.ic_navigation_arrow)
                .foregroundTintColor(ContextCompat.getColor(appContext, R.color.location_puck_tint))
                .maxZoomIconScale(zoomScale)
                .minZoomIconScale(0.4f)
                .trackingInitialMoveThreshold(100.0f)
                .enableStaleState(staleStateEnabled)
            if (isNavigationPuckMode()) {
                builder.foregroundDrawable(navigationPuckIconId)
            } else {
                builder.foregroundDrawable(normalPuckIconId)
            }
            builder.build()
        } else {
            val builder = LocationComponentOptions.builder(appContext)
                .backgroundDrawable(R.drawable.ic_location_dot)
                .foregroundDrawableStale(R.drawable.ic_location_dot_stale)
                .foregroundDrawable(R.drawable.ic_location_dot)
                .backgroundTintColor(ContextCompat.getColor(appContext, R.color.location_puck_tint))
                .foregroundTintColor(ContextCompat.getColor(appContext, R.color.location_puck_tint))
                .accuracyAlpha(0.0f)
                .maxZoomIconScale(1.2f)
                .minZoomIconScale(0.6f)
                .enableStaleState(staleStateEnabled)
            // Inside this branch isNavigating is already false, so bearingPulse alone decides
            // between the tinted bearing pulse and a fully transparent, disabled pulse.
            if (!isNavigating && bearingPulse) {
                builder.bearingDrawable(R.drawable.ic_bearing_pulse)
                builder.bearingTintColor(ContextCompat.getColor(appContext, R.color.bearing_pulse))
                builder.pulseColor(ContextCompat.getColor(appContext, R.color.bearing_pulse_stroke))
                builder.pulseEnabled(true)
            } else {
                builder.pulseAlpha(0.0f)
                builder.pulseEnabled(false)
            }
            builder.build()
        }
        // Both lambdas run once the style has loaded. Activation passes the fixed render mode
        // value 8 and camera mode value 34, and zooms to the user only when isZoomToLocation
        // holds.
        mapboxMap?.getStyle { style ->
            activateLocationComponent(appContext, locationComponentOptions, 8, 34, isZoomToLocation, style)
        }
        mapboxMap?.getStyle { style -> enableGesturesOnStyleLoad(style) }
    }

    /**
     * Builds activation options and applies them only to a component that getLocationComponent
     * already reports as activated; with none, it does nothing. In navigation, the options, which
     * turn off the default location engine, are re-applied through updateLocationActivation.
     * Otherwise the camera is zoomed to defaultZoom with the stored padding.
     */
    private fun activateLocationComponent(
        appContext: Context,
        locationComponentOptions: LocationComponentOptions,
        renderMode: Int,
        cameraMode: Int,
        isZoomToLocation: Boolean,
        style: Style
    ) {
        // Interval, fastest interval and displacement are all zero, so the request sets no minimum
        // time or distance between updates.
        val locationEngineRequest = LocationEngineRequest.Builder(0L)
            .setPriority(0)
            .setFastestInterval(0L)
            .setDisplacement(0.0f)
            .build()
        val loc = LocationComponentActivationOptions.builder(appContext, style)
            .useDefaultLocationEngine(!isNavigating)
            .locationComponentOptions(locationComponentOptions)
            .locationEngineRequest(locationEngineRequest)
            .build()
        val locationComponent = getLocationComponent()
        if (locationComponent != null) {
            if (isNavigating) {
                updateLocationActivation(loc)
            }
            locationComponent.isLocationComponentEnabled = true
            locationComponent.renderMode = renderMode
            locationComponent.cameraMode = cameraMode
            if (!isNavigating && isZoomToLocation) {
                val camaraPadding = getCamaraPadding()
                val cameraPositionForSettingZoomANDPadding = CameraPosition.Builder()
                    .zoom(defaultZoom)
                    .padding(camaraPadding)
                    .build()
                // The 1 ms animation that applies defaultZoom and the stored padding fires after a
                // 500 ms main-looper delay. That delay matches the 500 ms tracking zoom and camera
                // mode transitions started below.
                Handler(Looper.getMainLooper()).postDelayed({
                    mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionForSettingZoomANDPadding), 1)
                }, 500L)
                locationComponent.zoomWhileTracking(defaultZoom, 500L)
                // When this 500 ms transition finishes or is cancelled, LocationCameraModeListener
                // re-activates the component with loc.
                locationComponent.setCameraMode(34, 500L, defaultZoom, null, null, LocationCameraModeListener(this, loc))
            }
        }
    }

    private fun enableGesturesOnStyleLoad(style: Style) {
        mapboxMap?.uiSettings?.setAllGesturesEnabled(true)
    }

    /**
     * Tears down the navigation map, route layers, navigation state, dispatcher and view model
     * before stopping and destroying the MapView. It then ends the analytics session, releases the
     * shared location manager and detaches the map view.
     */
    private fun clear() {
        getNavigation()
        navigationMap?.setCameraChangeListener(null)
        navigationMap?.onDestroy()
        getNavigation()
        setCameraCallbacks()
        mapRoute?.onDestroy()
        navigationMapRouteBackup?.onDestroy()
        stopNavigation()
        eventDispatcher?.let { dispatcher ->
            navigationViewModel?.retrieveNavigation()
            dispatcher.onDestroy(null)
        }
        navigationViewModel?.setActiveRoute(null)
        // isConfigurationChanging reads the host activity, so the view model learns whether this
        // teardown is part of a configuration change.
        navigationViewModel?.onDestroy(isConfigurationChanging())
        navigationMap = null
        mapsStatusCallback = null
        navigationStatusCallback = null
        mapView?.onStop()
        mapView?.onDestroy()
        removeCameraIdleListener()
        config?.analyticsLogger?.logEvent(AnalyticsEvent.EVT_OLAMAP_SDK_SESSION_END)
        // Reset so that a later initialize requests the map asynchronously again instead of
        // reporting it loaded.
        mapReloading = false
        clearMapListeners()
        NavigationLocationManager.release()
        // mapView is still set here because onDestroy calls clearReferences only after clear
        // returns.
        removeView(mapView)
    }

    /**
     * The running flag is stored under a key taken from string resources; a bundle without that
     * key reads as false through getBoolean.
     */
    private fun restoreNavigationState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val navigationRunningKey = context.getString(R.string.navigation_running)
            val isRunning = savedInstanceState.getBoolean(navigationRunningKey)
            navigationHelper?.restoreNavigationRunning(isRunning)
        }
    }

    /**
     * Writes the current theme style into the incoming bundle before onCreate hands the same
     * bundle to mapView.onCreate; a null bundle is skipped.
     */
    private fun saveMapStyle(savedInstanceState: Bundle?) {
        savedInstanceState?.putString("MapboxConstants.STATE_STYLE_URL", ThemeSwitcher.retrieveMapStyle(context))
    }

    /**
     * Waits for the style, then activates only a component that is already activated and sits on a
     * ready map.
     */
    internal fun updateLocationActivation(activationOptions: LocationComponentActivationOptions) {
        mapboxMap?.getStyle { _ ->
            getLocationComponent()?.activateLocationComponent(activationOptions)
        }
    }

    private fun getCamaraPadding(): DoubleArray {
        return getPaddingValues()
    }

    /**
     * Returns the component only when it is activated and isMapReady holds, so every caller using
     * a safe call silently skips its work before then.
     */
    private fun getLocationComponent(): LocationComponent? {
        val isActivated = mapboxMap?.locationComponent?.isLocationComponentActivated == true
        return if (isActivated && isMapReady()) mapboxMap?.locationComponent else null
    }

    /**
     * A new interceptor is created on each read. It logs full request and response bodies when
     * config.showLogs is true, and nothing otherwise, including when config is null.
     */
    private val loggingInterceptor: Interceptor
        get() {
            val interceptor = HttpLoggingInterceptor()
            interceptor.setLevel(
                if (config?.showLogs == true) HttpLoggingInterceptor.Level.BODY
                else HttpLoggingInterceptor.Level.NONE
            )
            return interceptor
        }

    /**
     * Caller interceptors are added in list order and the logging interceptor last. The built
     * client replaces the one the map library uses for its HTTP requests.
     */
    private fun addInterceptors(interceptors: List<Interceptor>) {
        val builder = OkHttpClient.Builder()
        interceptors.map { interceptor -> builder.addInterceptor(interceptor) }
        builder.addInterceptor(loggingInterceptor)
        HttpRequestUtil.setOkHttpClient(builder.build())
    }

    private fun findMapView() {
        mapView = findViewById(R.id.mapView)
    }

    /**
     * Checks run in order: null config, context, base URL, interceptors and client id. The first
     * failure reports to mapsStatusCallback, then throws, and empty strings and lists fail like
     * nulls. Because initialize calls this before storing the new callback, only a callback from
     * an earlier initialize hears the failure.
     */
    private fun validateConfig(mapsConfig: OlaMapsConfig?) {
        if (mapsConfig == null) {
            mapsStatusCallback?.onMapLoadFailed("OlaMapsConfig cannot be null")
            throw IllegalArgumentException("OlaMapsConfig cannot be null")
        }
        if (mapsConfig.context == null) {
            mapsStatusCallback?.onMapLoadFailed("Application Context cannot be null")
            throw IllegalArgumentException("Application Context cannot be null")
        }
        if (mapsConfig.baseUrl.isNullOrEmpty()) {
            mapsStatusCallback?.onMapLoadFailed("Map-Base-URL cannot be null, Provide the Acme-Atlas Base URL")
            throw IllegalArgumentException("Map-Base-URL cannot be null, Provide the Acme-Atlas Base URL")
        }
        if (mapsConfig.interceptors.isNullOrEmpty()) {
            mapsStatusCallback?.onMapLoadFailed("Interceptor cannot be null, It required for the Map tile Initialization")
            throw IllegalArgumentException("Interceptor cannot be null, It required for the Map tile Initialization")
        }
        if (mapsConfig.clientId.isEmpty()) {
            mapsStatusCallback?.onMapLoadFailed("clientId cannot be null, Provide the Origination Id from Developer Portal")
            throw IllegalArgumentException("clientId cannot be null, Provide the Origination Id from Developer Portal")
        }
    }

    /**
     * Ordered left, top, right, bottom, the order CameraPosition padding expects.
     */
    private fun getPaddingValues(): DoubleArray {
        return doubleArrayOf(
            cameraPaddingLeft.toDouble(),
            cameraPaddingTop.toDouble(),
            cameraPaddingRight.toDouble(),
            cameraPaddingBottom.toDouble()
        )
    }

    /**
     * If the base URL contains the themed host marker, AUTO uses the auto path, DARK formats the
     * theme path with "dark", and any other mode, null included, uses "light". Other base URLs get
     * the config style endpoint appended, so base B and endpoint E give BE.
     */
    private fun buildStyleUrl(displayMode: DisplayMode?): String {
        val isThemedHost = config?.baseUrl?.contains("mapsvendor.example") == true
        if (isThemedHost) {
            return if (displayMode == DisplayMode.AUTO) {
                config?.baseUrl + resources.getString(R.string.map_style_auto_path)
            } else {
                val theme = if (displayMode == DisplayMode.DARK) "dark" else "light"
                String.format(config?.baseUrl + resources.getString(R.string.map_style_theme_path), theme)
            }
        }
        return config?.baseUrl + config?.mapStyle?.endPoint
    }

    /**
     * Logs the failure with its message and forwards it to the status callback; either of them may
     * be absent.
     */
    private fun onMapLoadFailure(mapsConfig: OlaMapsConfig?, message: String?) {
        mapsConfig?.analyticsLogger?.logEvent(
            AnalyticsEvent.EVT_OLAMAP_SDK_MAP_LOADING_FAILURE, mapOf(
                AnalyticsParam.ERROR_MESSAGE to message
            )
        )
        mapsStatusCallback?.onMapLoadFailed(message)
    }

    /**
     * Defers tracking to the main thread: through the context's main executor on API 28 and above,
     * and a main-looper Handler below. Route drawing therefore runs after the caller returns.
     */
    private fun postNavigationStart(isRerouting: Boolean = false) {
        val initNavigation = Runnable { startNavigationTracking(isRerouting) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context?.mainExecutor?.execute {
                initNavigation.run()
            }
        } else {
            Handler(Looper.getMainLooper()).post(initNavigation)
        }
    }

    /**
     * Indexes list directly, so it throws on an empty list. After the routes are added, nothing
     * more happens if the first maneuver has no location. A route without geometry stops after the
     * camera move, without setting a destination or logging.
     */
    private fun startNavigationTracking(isRerouting: Boolean) {
        getNavigationMapRoute()?.addRoutes(list)
        val startPoint = list[0].legs()?.get(0)?.steps()?.get(0)?.maneuver()?.location()
        if (startPoint != null) {
            moveCameraToLocation(
                cameraPaddingLeft,
                cameraPaddingTop,
                cameraPaddingRight,
                cameraPaddingBottom,
                true,
                true,
                LatLng(startPoint.latitude(), startPoint.longitude())
            )
            val geometry = list[list.size - 1].geometry() ?: return
            // Precision 5 decodes coordinates stored with five decimal places; the last decoded
            // point is taken as the destination.
            val points = PolylineUtils.decode(geometry, 5)
            val destination = points[points.size - 1]
            navigationViewModel?.destination?.value = destination
            config?.analyticsLogger?.logEvent(AnalyticsEvent.EVT_OLAMAP_SDK_TURNBYTURN_RECENTER, ": true")
            if (isRerouting) {
                config?.analyticsLogger?.logEvent(
                    AnalyticsEvent.EVT_OLAMAP_SDK_REROUTING,
                    "ETA is ${list[0].duration()} , Distance is ${list[0].distance()}"
                )
            } else {
                config?.analyticsLogger?.logEvent(
                    AnalyticsEvent.EVT_OLAMAP_SDK_START_NAVIGATION, mapOf(
                        AnalyticsParam.START_LATITUDE to startPoint.latitude(),
                        AnalyticsParam.START_LONGITUDE to startPoint.longitude(),
                        AnalyticsParam.END_LATITUDE to destination?.latitude(),
                        AnalyticsParam.END_LONGITUDE to destination?.longitude()
                    )
                )
            }
        }
    }

    private fun initEventDispatcher() {
        val dispatcher = NavigationViewEventDispatcher()
        eventDispatcher = dispatcher
        navigationViewModel?.initializeEventDispatcher(dispatcher)
    }

    /**
     * NavigationMap is created only once, so later style loads reuse it, and creation asserts a
     * non-null map view. The padding adjustor and zoom config are re-applied on every call.
     */
    private fun setupNavigationMap(mapView: MapView?, map: MapboxMap, useDefaultLocationEngine: Boolean) {
        savedCameraPosition?.let {
            map.setCameraPosition(it)
        }
        if (navigationMap == null) {
            navigationMap = NavigationMap(mapView!!, map, useDefaultLocationEngine)
            navigationMap?.setRenderMode(8)
        }
        if (cameraPaddingManager != null) {
            navigationMap?.setPaddingAdjustor(cameraPaddingManager)
        }
        applyZoomConfig()
    }

    /**
     * Everything in the callback waits for the style to load. Labels are localized, 3D buildings
     * are dropped when disabled, the navigation map and location component are set up, and
     * onMapLoaded fires only for the first load.
     */
    private fun setMapUrlStyle(isMapInit: Boolean) {
        val map = mapboxMap ?: return
        map.setStyle(Style.Builder().fromUri(buildStyleUrl(config?.displayMode))) { style ->
            setTileLanguage(config?.tileLanguage ?: TileLanguage.ENGLISH)
            // Marks that a style has loaded once, which makes later initialize calls skip the
            // asynchronous map request.
            if (isMapInit) mapReloading = true
            val mapsConfig = config
            if (mapsConfig != null && !mapsConfig.show3dBuildings) {
                style.removeLayer("building-3d")
            }
            // The non-null assertion throws if config was cleared before the style finished
            // loading.
            setupNavigationMap(mapView, map, config?.useDefaultLocationEngine!!)
            setupLocationComponent(true)
            setLocationVisible(true)
            if (isMapInit) {
                mapsStatusCallback?.onMapLoaded()
            }
        }
    }

    private fun setTBTLayerVisibility(visibility: String) {
        mapboxMap?.getStyle { style -> setTBTLayerVisibility(visibility, style) }
    }

    private fun setupNavigationMapboxMap(options: NavigationViewOptions) {
        navigationMap?.applyMapOptions(options.mapOptions())
    }

    private fun initNavigationHelper() {
        navigationHelper = NavigationPresenter(this)
    }

    /**
     * The view model is scoped to the host activity resolved from context, so it and its stored
     * initial map height outlive configuration changes. A context that is not a FragmentActivity
     * surfaces as the rethrown ClassCastException.
     */
    private fun initViewModel() {
        val viewModel = try {
            ViewModelProviders.of(ContextHelper.getActivity(context)).get(NavigationViewModel::class.java)
        } catch (e: ClassCastException) {
            throw ClassCastException("Please ensure that the provided Context is a valid FragmentActivity")
        }
        navigationViewModel = viewModel
        navigationViewModel?.initialize()
    }

    /**
     * Order matters: the layout must be inflated before findMapView, and the view model must exist
     * before the dispatcher is handed to it.
     */
    private fun initViews() {
        View.inflate(context, R.layout.navigation_map_view, this)
        findMapView()
        initViewModel()
        initEventDispatcher()
        initNavigationHelper()
    }

    private fun isConfigurationChanging(): Boolean {
        return try {
            ContextHelper.getActivity(context).isChangingConfigurations
        } catch (e: ClassCastException) {
            throw ClassCastException("Please ensure that the provided Context is a valid FragmentActivity")
        }
    }

    /**
     * Applies only the stored padding to the camera, then delegates recentering to the presenter
     * and logs the event. Nothing happens before the map is ready.
     */
    internal fun recenterCamera() {
        if (!isMapReady()) return
        val cameraPosition = CameraPosition.Builder()
            .padding(getCamaraPadding())
            .build()
        mapboxMap?.setCameraPosition(cameraPosition)
        navigationHelper?.onRecenterClick()
        config?.analyticsLogger?.logEvent(AnalyticsEvent.EVT_OLAMAP_SDK_RECENTER)
    }

    /**
     * clear still uses the references that clearReferences nulls, so the order cannot be swapped.
     * The lifecycle registry created in onCreate is then marked destroyed.
     */
    fun onDestroy() {
        clear()
        clearReferences()
        lifecycleRegistry?.currentState = (Lifecycle.State.DESTROYED)
    }

    /**
     * The host must forward its lifecycle callbacks here. onStart and onResume also advance the
     * lifecycle registry, while onPause and onStop leave its state unchanged.
     */
    fun onPause() {
        mapView?.onPause()
    }

    fun onResume() {
        mapView?.onResume()
        lifecycleRegistry?.currentState = (Lifecycle.State.RESUMED)
    }

    fun onStart() {
        mapView?.onStart()
        navigationMap?.onStart()
        lifecycleRegistry?.currentState = (Lifecycle.State.STARTED)
    }

    fun onStop() {
        mapView?.onStop()
        navigationMap?.onStop()
    }

    fun clearMapListeners() {
        mapsListener = null
        mapStyleListener = null
    }

    /**
     * Hides and removes the route line and clears the active route. It also drops the location
     * click listener and status callback, and clears the view model's location change listener.
     */
    fun stopNavigation() {
        clearNavigationRoute()
        removeLocationListener()
        removeNavigationStatusCallback()
        removeNavigationLocationChangeListener()
        clearLocationChangeListener()
    }

    /**
     * The listener is detached only from an activated component, but the field is cleared in every
     * case.
     */
    fun removeLocationListener() {
        locationListener?.let { listener ->
            getLocationComponent()?.removeOnLocationClickListener(listener)
        }
        locationListener = null
    }

    fun removeCameraIdleListener() {
        cameraIdleListener?.let { listener ->
            mapboxMap?.removeOnCameraIdleListener(listener)
            cameraIdleListener = null
        }
    }

    /**
     * getNavigationMapRoute builds and caches a renderer when none exists, so this also works
     * before any route was drawn.
     */
    fun clearNavigationRoute() {
        getNavigationMapRoute()?.updateRouteVisibility(false)
        getNavigationMapRoute()?.removeRoute()
        navigationViewModel?.setActiveRoute(null)
    }

    /**
     * Pushes the config zoom limits to the navigation map, then adopts the config's default zoom.
     * With no config nothing changes, and an exception from setZoomLimits also skips the default
     * zoom.
     */
    fun applyZoomConfig() {
        try {
            config?.let { mapsConfig ->
                navigationMap?.setZoomLimits(navigationMap?.retrieveMap(), mapsConfig.minZoomLevel, mapsConfig.maxZoomLevel)
                defaultZoom = mapsConfig.defaultZoomLevel
            }
        } catch (e: Exception) {
            // Zoom limits and the default zoom are left unchanged
        }
    }

    /**
     * The padding is stored before the readiness check, so a call made before the map is ready
     * still sets the padding that later camera moves use. Only applyImmediately with a non-null
     * target moves the camera.
     */
    fun moveCameraToLocation(
        paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int,
        applyImmediately: Boolean, recenterNavigation: Boolean, zoomToLocation: LatLng?
    ) {
        cameraPaddingLeft = paddingLeft
        cameraPaddingTop = paddingTop
        cameraPaddingRight = paddingRight
        cameraPaddingBottom = paddingBottom
        if (!isMapReady()) return
        if (applyImmediately && mapboxMap != null) {
            if (zoomToLocation?.latitude != null) {
                zoomToLocation.longitude
                mapboxMap?.cancelTransitions()
                // Keeps the current zoom and tilt, changes only target and padding, and eases over
                // 500 ms; RecenterCallback may recenter when the ease finishes.
                CameraPosition.Builder()
                    .target(zoomToLocation)
                    .zoom(mapboxMap?.cameraPosition?.zoom!!)
                    .tilt(mapboxMap?.cameraPosition?.tilt!!)
                    .padding(getCamaraPadding())
                    .build()?.let { cameraPosition ->
                        mapboxMap?.easeCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition),
                            500,
                            RecenterCallback(recenterNavigation, this)
                        )
                    }
            }
        }
    }

    /**
     * Has no effect until the location component is activated.
     */
    @SuppressLint("MissingPermission")
    fun setLocationVisible(displayValue: Boolean) {
        getLocationComponent()?.isLocationComponentEnabled = displayValue
    }

    fun setCameraCallbacks() {
        mapboxMap?.addOnCameraMoveListener { }
        mapboxMap?.addOnCameraIdleListener { }
    }

    /**
     * Expects at least four values ordered left, top, right, bottom; extra values are ignored and
     * fewer throw. Until navigationMap exists nothing is applied and isPaddingApplied stays false.
     */
    fun setNavigationPadding(padding: IntArray) {
        if (navigationMap != null) {
            val overviewPadding = intArrayOf(padding[0], padding[1], padding[2], padding[3])
            navigationMap?.setOverviewPadding(overviewPadding)
            isPaddingApplied = true
        }
    }

    /**
     * The stored camera padding becomes the navigation padding, and camera tracking mode value 0
     * is applied. Nothing happens before navigationMap exists.
     */
    override fun resetCameraPosition() {
        if (navigationMap != null) {
            val navigationPadding = intArrayOf(cameraPaddingLeft, cameraPaddingTop, cameraPaddingRight, cameraPaddingBottom)
            navigationMap?.setNavigationPadding(navigationPadding)
            navigationMap?.updateCameraTrackingMode(0)
        }
    }

    /**
     * The map is stored first because every helper reads mapboxMap. Without location permission
     * only the failure is reported and no style loads; a null context skips the check.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        onMapAttached(mapboxMap, mapView, config)
        val appContext = config?.context
        if (appContext != null && !Permissions.hasLocationPermission(appContext)) {
            mapsStatusCallback?.onMapLoadFailed("Location permission not granted")
            return
        }
        setMapUrlStyle(true)
    }

    /**
     * Animates to the same target, zoom and tilt with the given padding. Only a finished
     * animation, not a cancelled one, records the padding through setNavigationPadding.
     */
    @Keep
    fun forceRouteOverview(padding: IntArray) {
        if (!isMapReady()) return
        mapboxMap?.cancelTransitions()
        if (mapboxMap?.cameraPosition?.target != null) {
            CameraPosition.Builder()
                .target(mapboxMap?.cameraPosition?.target)
                .zoom(mapboxMap?.cameraPosition?.zoom!!)
                .tilt(mapboxMap?.cameraPosition?.tilt!!)
                .padding(
                    padding[0].toDouble(),
                    padding[1].toDouble(),
                    padding[2].toDouble(),
                    padding[3].toDouble()
                )
                .build()?.let { cameraPosition ->
                    mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), object : MapboxMap.CancelableCallback {
                        override fun onCancel() {}

                        override fun onFinish() {
                            setNavigationPadding(padding)
                        }
                    })
                }
        }
    }

    /**
     * Only the primary, trunk and motorway road label symbol layers change. Their text reads the
     * name property whose key ends with the language code, using the fonts TileFonts gives for
     * that code.
     */
    fun setTileLanguage(tileLanguageCode: TileLanguage) {
        mapboxMap?.getStyle { style ->
            for (layer in style.layers) {
                if (layer is SymbolLayer) {
                    if (layer.id == "road_label_primary" || layer.id == "road_label_trunk" || layer.id == "road_label_motorway") {
                        layer.setProperties(
                            PropertyFactory.textField("{name" + tileLanguageCode.language + "}"),
                            PropertyFactory.textFont(TileFonts.fontsFor(tileLanguageCode.language))
                        )
                    }
                }
            }
        }
    }

    fun getMapCameraPositionZoomLevel(): Double? {
        return mapboxMap?.cameraPosition?.zoom
    }

    /**
     * Creates the route renderer lazily and caches it. While the map view or the navigation map's
     * map is missing, it returns null and later calls retry. A null config throws at the route
     * width assertion.
     */
    fun getNavigationMapRoute(): NavigationMapRoute? {
        mapRoute?.let { return it }
        var route: NavigationMapRoute? = null
        val view = mapView
        if (view != null) {
            val map = navigationMap?.retrieveMap()
            if (map != null) {
                getNavigation()
                route = NavigationMapRoute(
                    null,
                    view,
                    map,
                    R.style.NavigationMapRoute,
                    "road_label_link",
                    "country_1",
                    polyLineDrawListener,
                    config?.routeWidth!!
                )
            }
        }
        mapRoute = route
        return route
    }

    override fun updateWayNameVisibility(isVisible: Boolean) {}

    /**
     * config is stored before validation, so an invalid config is kept even though the call
     * throws. The analytics SDK is set up only for the default logger with a non-empty key.
     * Location handling, HTTP interceptors and the map request follow.
     */
    fun initialize(mapStatusCallback: MapStatusCallback?, olaMapsConfig: OlaMapsConfig?) {
        config = olaMapsConfig
        validateConfig(olaMapsConfig)
        if (olaMapsConfig != null && olaMapsConfig.analyticsLogger is DefaultAnalyticsLogger) {
            val appId = BuildConfig.MOENGAGE_API_KEY
            if (!appId.isNullOrEmpty()) {
                // The cast throws unless the config context is the Application instance.
                val application = olaMapsConfig.context as Application
                val moEngage = MoEngage.Builder(application, appId)
                    .setDataCenter(DataCenter.DATA_CENTER_2)
                    .configureFcm(FcmConfig(false))
                    .configureGeofence(GeofenceConfig(false))
                    .configureLogs(LogConfig(5, false))
                    .build()
                Log.d(logTag, "Maps SDK: MoEngage SDK initialized")
                MoEngage.initialiseDefaultInstance(moEngage)
                val uniqueId = olaMapsConfig.uniqueId
                if (uniqueId != null) {
                    com.moengage.core.analytics.MoEAnalyticsHelper.setUniqueId(olaMapsConfig.context!!, uniqueId, appId)
                }
            }
        }
        NavigationLocationManager.initialize(
            NavigationLocationHandler(locationUpdateListener, olaMapsConfig?.analyticsLogger),
            mapView,
            PermissionCheckCallback(olaMapsConfig)
        )
        mapsStatusCallback = mapStatusCallback
        olaMapsConfig?.interceptors?.let { addInterceptors(it) }
        // On the first call, the failure listener is registered, the start time recorded and the
        // map requested. After a style has loaded once, onMapLoaded is reported at once.
        if (!mapReloading) {
            mapView?.addOnDidFailLoadingMapListener { message -> onMapLoadFailure(olaMapsConfig, message) }
            initeNavigationTime = System.currentTimeMillis()
            mapView?.getMapAsync(this)
        } else {
            mapsStatusCallback?.onMapLoaded()
        }
        olaMapsConfig?.analyticsLogger?.logEvent(AnalyticsEvent.EVT_OLAMAP_SDK_SESSION_START)
    }

    @Keep
    fun receiveForceUpdate(location: Location) {
        getNavigation()
    }

    @Keep
    fun registerNavigationStatusCallback(navigationStatusCallback: NavigationStatusCallback) {
        this.navigationStatusCallback = navigationStatusCallback
    }

    @Keep
    fun removeNavigationLocationChangeListener() {
        getNavigation()
    }

    @Keep
    fun resetMapBearing() {
        mapboxMap?.cancelTransitions()
        if (mapboxMap?.cameraPosition?.target != null) {
            val cameraPosition = CameraPosition.Builder()
                .target(mapboxMap?.cameraPosition?.target)
                .zoom(mapboxMap?.cameraPosition?.zoom!!)
                .bearing(0.0)
                .tilt(mapboxMap?.cameraPosition?.tilt!!)
                .build()
            mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000)
        }
    }

    fun setAllGestureEnabled(enabled: Boolean) {
        if (!isMapReady()) return
        mapboxMap?.uiSettings?.setAllGesturesEnabled(enabled)
    }

    fun setClickOnPoiIconZoomEnable(isClickOnIconZoomEnable: Boolean) {
        isPoiZoomOnClickEnabled = isClickOnIconZoomEnable
    }

    /**
     * Maps true to "visible" and false to "none", the style visibility values, for the POI layer.
     */
    fun setHyperChargersVisibility(visibility: Boolean) {
        val layerVisibility = if (visibility) "visible" else "none"
        mapboxMap?.getStyle { style -> setPoiLayerVisibility(layerVisibility, style) }
    }

    /**
     * The new stale flag takes effect by rebuilding the puck through setupLocationComponent, which
     * re-activates only an already activated component.
     */
    fun setLocationStaleStateChange(isStale: Boolean) {
        staleStateEnabled = isStale
        setupLocationComponent()
    }

    @Keep
    fun setNavigationLocationChangeListener(navigationLocationChangeListener: NavigationLocationChangeListener) {
        getNavigation()
        getNavigation()
    }

    /**
     * Replaces the list with a copy of the given points, so later changes to the argument do not
     * affect it.
     */
    fun setRoutePreviewLatLongList(latLngs: List<LatLng>) {
        routeLatLngs.clear()
        routeLatLngs = latLngs.toMutableList()
    }

    fun setRouteStart(isRouteStarted: Boolean) {
        routeStarted = isRouteStarted
    }

    override fun setSummaryBehaviorHideable(isHideable: Boolean) {}

    override fun setSummaryBehaviorState(state: Int) {}

    fun setVoiceMode(enabled: Boolean) {
        navigationViewModel?.setVoiceEnabled(enabled)
    }

    /**
     * Drops the held references after the base class clears its own; call it only after clear,
     * which still needs them.
     */
    override fun clearReferences() {
        super.clearReferences()
        mapView = null
        navigationHelper = null
        eventDispatcher = null
        navigationViewModel = null
        locationListener = null
        navigationStatusCallback = null
        mapsStatusCallback = null
        cameraPaddingManager = null
        config = null
        mapboxMap = null
        mapRoute = null
        cameraIdleListener = null
        navigationMapRouteBackup = null
        cameraMoveListener = null
        locationUpdateListener = null
        lastLocation = null
        sessionId = ""
        lastRouteId = ""
    }

    /**
     * Only a first leg with zero steps takes the error branch. isNavigating is set before
     * setupLocationComponent so the navigation puck and engine choice apply. Route drawing is
     * deferred to the main thread by postNavigationStart.
     */
    @Keep
    fun updateNavigation(directionsRoute: DirectionsRoute, sessionId: String?) {
        if (directionsRoute.legs()?.get(0)?.steps()?.size!! > 0) {
            routeUpdateTime = System.currentTimeMillis()
            if (sessionId != null) {
                this.sessionId = sessionId
            }
            isNavigating = true
            setupLocationComponent()
            navigationViewModel?.updateRoute(directionsRoute)
            list.clear()
            list.add(directionsRoute)
            // The seed location is the navigation map's last known position, or the first
            // maneuver's location when none is known.
            val location = Location("")
            navigationMap?.lastKnownLocation?.let { lastKnownLocation ->
                location.latitude = lastKnownLocation.latitude
                location.longitude = lastKnownLocation.longitude
            } ?: run {
                location.latitude = directionsRoute.legs()?.get(0)?.steps()?.get(0)?.maneuver()?.location()?.latitude()!!
                location.longitude = directionsRoute.legs()?.get(0)?.steps()?.get(0)?.maneuver()?.location()?.longitude()!!
            }
            receiveForceUpdate(location)
            postNavigationStart()
            navigationStatusCallback?.onNavigationStarted()
            config?.analyticsLogger?.logEvent(
                AnalyticsEvent.EVT_OLAMAP_SDK_ETA, mapOf(
                    AnalyticsParam.OLAMAP_ETA_DURATION to directionsRoute.duration()
                )
            )
            // This rerouting event is logged on every accepted update, with the ETA and distance
            // of the route just stored.
            config?.analyticsLogger?.logEvent(
                AnalyticsEvent.EVT_OLAMAP_SDK_REROUTING,
                "ETA is ${list[0].duration()} , Distance is ${list[0].distance()}"
            )
        } else {
            navigationStatusCallback?.onNavigationError(NavigationError(NavigationEnums.ErrorType.INVALID_ROUTE_DATA))
            config?.analyticsLogger?.logEvent(
                AnalyticsEvent.EVT_OLAMAP_SDK_START_NAVIGATION_FAILURE, mapOf(
                    AnalyticsParam.ERROR_MESSAGE to NavigationEnums.ErrorType.INVALID_ROUTE_DATA.errorMessage
                )
            )
        }
    }

    /**
     * Rewrites the congestion list of the first leg of the first drawn route in place, then hands
     * that route back to the renderer. Without a drawn route or congestion data, the list is
     * untouched.
     */
    @Keep
    fun updateRoute(etaRefresh: ETARefresh) {
        Log.d("TRAFFIC", etaRefresh.congestion.toString())
        val route = getNavigationMapRoute()?.retrieveDirectionsRoutes()?.get(0)
        if (route != null) {
            val congestion = route.legs()?.get(0)?.annotation()?.congestion()
            val trafficData = etaRefresh.congestion
            if (congestion != null && trafficData != null) {
                // Segments are "start,end,level"; levels 0, 5 and 10 are low, moderate and heavy, anything else a jam
                val segments = trafficData.split("|")
                // A single segment starting with '0' that lacks the three fields appends one
                // "low" to the existing list without clearing it.
                if (segments.size == 1 && segments[0].first() == '0' && segments[0].split(",").size < 3) {
                    congestion.add("low")
                } else {
                    congestion.clear()
                    for (segment in segments) {
                        // Destructuring takes the first three fields; fewer fields throw, and
                        // non-numeric bounds throw NumberFormatException.
                        val (start, end, level) = segment.split(",")
                        // Adds end minus start entries per segment, so "0,3,5|3,5,10" yields
                        // moderate three times, then heavy twice. An end not above start adds
                        // nothing.
                        for (index in start.toInt() until end.toInt()) {
                            when (level) {
                                "0" -> congestion.add("low")
                                "5" -> congestion.add("moderate")
                                "10" -> congestion.add("heavy")
                                else -> congestion.add("jam")
                            }
                        }
                    }
                }
            }
        }
        getNavigationMapRoute()?.updateRouteTraffic(route)
    }

    /**
     * With a non-zero configured default zoom, it animates over 2 s to the last known location at
     * that zoom. With zero or no config, it moves there at once and keeps the zoom.
     */
    fun moveCameraToCurrentLocation() {
        if (!isMapReady()) return
        val location = getLocationComponent()?.lastKnownLocation ?: return
        val latLng = LatLng(location.latitude, location.longitude)
        val zoomLevel = config?.defaultZoomLevel ?: 0.0
        if (zoomLevel != 0.0) {
            mapboxMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel), 2000)
        } else {
            mapboxMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    /**
     * The host calls this with the activity bundle. The style URL is written before the MapView
     * reads the bundle, the lifecycle registry is created here, and a one-shot layout listener
     * checks the map height.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        saveMapStyle(savedInstanceState)
        mapView?.onCreate(savedInstanceState)
        restoreNavigationState(savedInstanceState)
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry?.currentState = (Lifecycle.State.CREATED)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                getWidth()
                val mapHeight = this@OlaMapView.height
                // Removing the listener first makes the height check run only once, on the first
                // layout after onCreate.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Scale the location icon down when the view is shorter than its first measured height
                if (navigationViewModel?.initialMapHeight == 0) {
                    // The first measurement is stored on the activity-scoped view model, so it
                    // survives recreation and later views compare against it.
                    navigationViewModel?.initialMapHeight = mapHeight
                } else if (mapHeight > 0) {
                    if (mapHeight < navigationViewModel?.initialMapHeight!!) {
                        // For example, an initial height of 1600 and a current one of 800 give a
                        // ratio of 2 and a scale of 1.2 / 2 = 0.6. A view at least as tall is left
                        // alone.
                        setupLocationComponent(
                            iconZoomScale = 1.2f / (navigationViewModel?.initialMapHeight!!.toFloat() / mapHeight)
                        )
                    }
                }
            }
        })
    }

    companion object
}
