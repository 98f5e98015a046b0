/*
 * Holds map view settings that are built once through the nested Builder. Callers chain setters,
 * then build() passes the Builder to the private constructor, which reads every value through the
 * Builder's getters in declaration order. Values with no setter call keep the Builder's defaults.
 * The analytics tracker is resolved during that read, so a MoEngage tracker can be created from
 * the app context, a build-time key and the project id, and analyticsLogger wraps whichever
 * tracker results. A set of read-only aliases exposes the same values under other names, next to a
 * few fixed values.
 */
package com.ixtatix.maps.mapslibrary.models

import android.content.Context
import android.graphics.Bitmap
import com.ixtatix.maps.BuildConfig
import com.ixtatix.maps.mapslibrary.analytics.AnalyticsLogger
import com.ixtatix.maps.mapslibrary.analytics.DefaultAnalyticsLogger
import com.ixtatix.maps.mapslibrary.analytics.EventTracker
import com.ixtatix.maps.mapslibrary.analytics.MoEngageEventTracker
import com.ixtatix.maps.mapslibrary.constants.OlaMapTheme
import com.ixtatix.maps.mapslibrary.utils.DisplayMode
import com.ixtatix.maps.mapslibrary.utils.Language
import com.ixtatix.maps.mapslibrary.utils.MapStyle
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class OlaMapsConfig private constructor(builder: Builder) {
    /**
     * Each initializer runs once inside build(), so later setter calls on the same Builder affect
     * only configs built afterwards. Objects such as the interceptor list are held by reference,
     * not copied.
     */
    val zoomLevel: Double = builder.getZoomLevel()
    private val maxMarkers: Int = builder.getMaxMarkers()
    private var showAttribution: Boolean = builder.getShowAttribution()
    private var showScaleBar: Boolean = builder.getShowScaleBar()
    private val tileSize: Int = builder.getTileSize()
    var enabled: Boolean = builder.getEnabled()
        private set
    var trafficEnabled: Boolean = builder.getTrafficEnabled()
        private set
    val mapTheme: String = builder.getMapTheme()
    val httpClient: OkHttpClient? = builder.getHttpClient()
    val floatingPinOptions: FloatingPinOptions? = builder.getFloatingPinOptions()
    private val showCurrentLocationAtCenter: Boolean = builder.getShowCurrentLocationAtCenter()
    private val showDefaultLogo: Boolean = builder.getShowDefaultLogo()
    private val floatingPinIcon: Bitmap? = builder.getFloatingPinIcon()
    val minZoom: Double = builder.getMinZoom()
    val maxZoom: Double = builder.getMaxZoom()
    val interceptors: List<Interceptor>? = builder.getInterceptors()
    val mapBaseUrl: String? = builder.getMapBaseUrl()
    val mapStyle: MapStyle = builder.getMapStyle()
    /**
     * Calls getAnalytics, which may create a new MoEngageEventTracker, so each build() can yield a
     * distinct tracker instance. It is declared before analyticsLogger, so that initializer sees
     * the value already set.
     */
    val analytics: EventTracker? = builder.getAnalytics()
    val appContext: Context? = builder.getAppContext()
    val uniqueId: String? = builder.getUniqueId()
    val showZoomControls: Boolean = builder.getShowZoomControls()
    val showMyLocation: Boolean = builder.getShowMyLocation()
    val displayMode: DisplayMode = builder.getDisplayMode()
    val language: Language = builder.getLanguage()
    val projectId: String = builder.getProjectId()
    private val debugMode: Boolean = builder.getDebugMode()
    private val requestTimeoutMs: Long = builder.getRequestTimeoutMs()
    val rotationEnabled: Boolean = builder.getRotationEnabled()
    val zoomSpeed: Float = builder.getZoomSpeed()
    val rotateSpeed: Float = builder.getZoomSpeed()

    /**
     * The same values under the names the navigation map view reads them by.
     */
    val context: Context?
        get() = appContext
    val baseUrl: String?
        get() = mapBaseUrl
    val clientId: String
        get() = projectId
    val tileLanguage: Language
        get() = language
    val defaultZoomLevel: Double
        get() = zoomLevel
    val minZoomLevel: Double
        get() = minZoom
    val maxZoomLevel: Double
        get() = maxZoom
    val showLogs: Boolean
        get() = debugMode

    /**
     * Logs to the analytics tracker, when one is set.
     */
    val analyticsLogger: AnalyticsLogger? = analytics?.let { DefaultAnalyticsLogger(it) }

    /**
     * Zero keeps the location icon's own scale.
     */
    val iconZoomScale: Float = 0f
    /**
     * Fixed values with no Builder counterpart: every config enables 3D buildings and the default
     * location engine.
     */
    val show3dBuildings: Boolean = true
    val useDefaultLocationEngine: Boolean = true

    /**
     * Width of the navigation route line, in pixels.
     */
    val routeWidth: Float? = 12f

    /**
     * Mutable holder for the settings. The getX methods are what the OlaMapsConfig constructor
     * reads, so a new setting needs a field, a getter read there and, if callers may change it, a
     * setter returning this for chaining. One Builder can be built many times, and each build()
     * takes its current state.
     */
    class Builder {
        private var debugMode: Boolean = false
        fun getZoomLevel() = zoomLevel

        private var rotationEnabled: Boolean = false
        private var zoomSpeed: Float = 0f
        private var enabled: Boolean = false
        fun getShowZoomControls() = showZoomControls

        private var trafficEnabled: Boolean = false
        private var httpClient: OkHttpClient? = null
        private var floatingPinOptions: FloatingPinOptions? = null
        private var showCurrentLocationAtCenter: Boolean = false
        private var floatingPinIcon: Bitmap? = null
        private var analytics: EventTracker? = null
        private var appContext: Context? = null
        /**
         * Thirty seconds, expressed in milliseconds (30_000 / 1000 = 30).
         */
        private var requestTimeoutMs: Long = 30_000L

        /**
         * Zoom bounds and the starting zoom are not checked against each other here: a zoomLevel
         * of 3.0 given to setZoomLevel is passed on unchanged even though minZoom is 5.0.
         */
        private var minZoom: Double = 5.0
        private var maxZoom: Double = 25.0
        private var zoomLevel: Double = 15.0
        private var maxMarkers: Int = 100
        private var showAttribution: Boolean = true
        private var showScaleBar: Boolean = true
        private var tileSize: Int = 400
        /**
         * The theme is resolved when the Builder is created, not when build() runs, so a theme
         * change between the two is not picked up.
         */
        private var mapTheme: String = OlaMapTheme.resolveTheme()
        private var mapBaseUrl: String = ""
        private var mapStyle: MapStyle = MapStyle.DEFAULT_LIGHT_STANDARD
        private var showDefaultLogo = true
        /**
         * Starts as an empty list, and setInterceptors only replaces it when given at least one
         * interceptor, so getInterceptors never returns null from this Builder.
         */
        private var interceptors: List<Interceptor>? = mutableListOf()
        private var showZoomControls: Boolean = true
        private var uniqueId: String? = "DEFAULT"
        private var showMyLocation: Boolean = true
        private var displayMode: DisplayMode = DisplayMode.AUTO
        private var language: Language = Language.ENGLISH
        // Configured via setProjectId for analytics (MoEngage). Defaults to empty string.
        private var projectId: String = ""
        fun setEnabled(isEnabled: Boolean): Builder {
            enabled = isEnabled
            return this
        }

        fun getEnabled(): Boolean {
            return enabled
        }

        fun getTrafficEnabled(): Boolean {
            return trafficEnabled
        }

        fun getDebugMode(): Boolean {
            return debugMode
        }

        fun setAppContext(appContext: Context): Builder {
            // Keeps the application context rather than the one passed in, so a config built from
            // an Activity does not hold that Activity.
            this.appContext = appContext.applicationContext
            return this
        }

        fun setDisplayMode(displayMode: DisplayMode): Builder {
            this.displayMode = displayMode
            return this
        }

        fun setFloatingPinOptions(
            floatingPinOptions: FloatingPinOptions
        ): Builder {
            this.floatingPinOptions = floatingPinOptions
            return this
        }

        fun setInterceptors(vararg interceptor: Interceptor): Builder {
            // An empty call such as setInterceptors() leaves the current list in place. Otherwise
            // the vararg array is wrapped as a list that replaces any interceptors set earlier
            // rather than adding to them.
            if (interceptor.isNotEmpty()) this.interceptors = interceptor.asList()
            return this
        }

        fun setMapBaseUrl(mapBaseUrl: String): Builder {
            this.mapBaseUrl = mapBaseUrl
            return this
        }

        /**
         * Set the project identifier used for analytics (e.g., MoEngage). Optional.
         */
        fun setProjectId(projectId: String): Builder {
            // Set this before build(): getAnalytics reads projectId when it creates the MoEngage
            // tracker, and the config's own projectId is read in the same constructor.
            this.projectId = projectId
            return this
        }

        fun setUniqueId(uniqueId: String): Builder {
            this.uniqueId = uniqueId
            return this
        }

        fun setZoomLevel(zoomLevel: Double): Builder {
            this.zoomLevel = zoomLevel
            return this
        }


        fun setShowCurrentLocationAtCenter(showCurrentLocationAtCenter: Boolean): Builder {
            this.showCurrentLocationAtCenter = showCurrentLocationAtCenter
            return this
        }

        fun setShowAttribution(enabled: Boolean): Builder {
            this.showAttribution = enabled
            return this
        }

        fun setShowDefaultLogo(showDefaultLogo: Boolean): Builder {
            this.showDefaultLogo = showDefaultLogo
            return this
        }


        /**
         * Each call creates a new config from the Builder's current fields. getAnalytics runs
         * inside it, so the choice of the MoEngage default is made here.
         */
        fun build(): OlaMapsConfig {
            return OlaMapsConfig(this)
        }

        /**
         * Returns the configured analytics tracker.
         * - If a tracker was provided explicitly, it is used.
         * - Else, if BuildConfig.MOENGAGE_API_KEY is non-empty and appContext is set, default to MoEngage.
         * - Else, null.
         */
        fun getAnalytics(): EventTracker? {
            val context = appContext
            // The context is copied to a local so the null check smart-casts it. Each call made
            // while no tracker is stored builds a fresh MoEngageEventTracker instead of caching it
            // in analytics.
            if (context != null && analytics == null) {
                val moEngageApiKey = BuildConfig.MOENGAGE_API_KEY
                // isNullOrEmpty treats both a missing key and an empty key as absent, falling
                // through to return analytics, which is null on this path.
                if (!moEngageApiKey.isNullOrEmpty()) {
                    return MoEngageEventTracker(context, moEngageApiKey, projectId)
                }
            }
            return analytics
        }
        fun getAppContext(): Context? {
            return appContext
        }

        fun getFloatingPinIcon(): Bitmap? {
            return floatingPinIcon
        }

        fun getDisplayMode(): DisplayMode {
            return displayMode
        }

        fun getFloatingPinOptions(): FloatingPinOptions? {
            return floatingPinOptions
        }

        fun getInterceptors(): List<Interceptor>? {
            return interceptors
        }

        fun getMapBaseUrl(): String {
            return mapBaseUrl
        }

        fun getMapTheme(): String {
            return mapTheme
        }

        fun getMapStyle(): MapStyle {
            return mapStyle
        }

        fun getMinZoom(): Double {
            return minZoom
        }

        fun getMaxZoom(): Double {
            return maxZoom
        }

        fun getHttpClient(): OkHttpClient? {
            return httpClient
        }

        fun getMaxMarkers(): Int {
            return maxMarkers
        }

        fun getTileSize(): Int {
            return tileSize
        }

        fun getProjectId(): String {
            return projectId
        }

        fun getRequestTimeoutMs(): Long {
            return requestTimeoutMs
        }

        fun getZoomSpeed(): Float {
            return zoomSpeed
        }

        fun getShowScaleBar(): Boolean {
            return showScaleBar
        }

        fun getShowCurrentLocationAtCenter(): Boolean {
            return showCurrentLocationAtCenter
        }

        fun getShowAttribution(): Boolean {
            return showAttribution
        }

        fun getShowDefaultLogo(): Boolean {
            return showDefaultLogo
        }

        fun getLanguage(): Language {
            return language
        }

        fun getRotationEnabled(): Boolean {
            return rotationEnabled
        }

        fun getUniqueId(): String? {
            return uniqueId
        }

        fun getShowMyLocation(): Boolean {
            return showMyLocation
        }
    }

}
