/*
 * Sets up a Mapbox map for drawing: applying a config loads the style named by its map theme, and
 * once a fully loaded style exists it applies UI settings and creates one SymbolManager.
 * Construction already calls setConfig with a default config, so style loading starts at once, and
 * later setConfig calls reuse an already loaded style. Padding goes to the camera manager and,
 * when the config enables a floating pin, also to the pin manager.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.content.Context
import android.view.Gravity
import android.view.View
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.ixtatix.maps.mapslibrary.models.OlaMapsConfig
import com.ixtatix.maps.mapslibrary.utils.Convertor
import com.ixtatix.maps.mapslibrary.utils.MapViewWrapper
import okhttp3.OkHttpClient

class PolylineMapController(
    private val context: Context,
    private val mapView: View?,
    private var mapboxMap: MapboxMap?,
    private val cameraManager: CameraManager?,
    private val brandingManager: MapViewWrapper?
) {
    var symbolManager : SymbolManager? = null
        private set
    private var config: OlaMapsConfig? = null

    init {
        setConfig(OlaMapsConfig.Builder().build(), mapboxMap)
    }

    companion object {
        private var isFirstLoad = true
    }

    /**
     * The view passed in must be a MapView, since SymbolManager needs one; any other view type
     * makes this cast throw.
     */
    private val mapView2: MapView
        get() = mapView as MapView

    private fun loadStyle(mapboxMap: MapboxMap?) {
        this.mapboxMap = mapboxMap
        var style: Style? = null

        // A fully loaded style skips fetching and goes straight to symbol setup; otherwise the
        // theme URI is loaded and setup runs in the style callback.
        if (mapboxMap?.style != null) {
            style = mapboxMap.style
            if (style?.isFullyLoaded == true) {
                initSymbolManager(mapboxMap, style)
                return
            }
        }

        val mapStyle = config?.mapTheme
        val okHttpClient = config?.httpClient
        mapboxMap?.setStyle(
            createStyleBuilder(
                mapStyle,
                okHttpClient
            )
        ) { style ->
            initSymbolManager(mapboxMap, style)
        }
    }

    private fun createStyleBuilder(mapTheme: String?, okHttpClient: OkHttpClient?): Style.Builder {
        // The HTTP client is installed for Mapbox requests before the style URI is set, so the
        // style fetch uses it; mapTheme must be non-null or !! throws.
        HttpRequestUtil.setOkHttpClient(okHttpClient)
        return Style.Builder().fromUri(mapTheme!!)
    }

    private fun initSymbolManager(mapboxMap: MapboxMap, style: Style) {
        configureUiSettings(mapboxMap)
        // UI settings are reapplied on every style load, but the symbol manager is created once
        // and kept across config changes until release.
        if (symbolManager == null) {
            symbolManager = SymbolManager(mapView2, mapboxMap, style, "country_1")
            symbolManager?.iconAllowOverlap = true
            symbolManager?.iconIgnorePlacement = true
        }
    }

    fun release() {
        symbolManager?.onDestroy()
        symbolManager = null
        config = null
        mapboxMap = null
    }

    fun setGesturesEnabled(isEnabled: Boolean) {
        mapboxMap?.uiSettings?.setAllGesturesEnabled(isEnabled)
    }

    fun updatePadding(
        floatingPinManager: FloatingPinManager?,
        left: Int, top: Int, right: Int, bottom: Int,
        shouldUpdateFloatingPinPadding: Boolean
    ) {
        cameraManager?.setMapPadding(left, top, right, bottom)

        // Elvis binds tighter than &&, so this is true only when the config enables the floating
        // pin and the caller asks for it; a null config gives false.
        val shouldUpdatePadding =
            config?.floatingPinOptions?.isFloatingPinEnable() ?: false && shouldUpdateFloatingPinPadding

        if (shouldUpdatePadding && floatingPinManager != null) {
            floatingPinManager.setPadding2(left, top, right, bottom)
        }
    }

    fun configureUiSettings(mapboxMap: MapboxMap?) {
        val convertor = Convertor()

        mapboxMap?.uiSettings?.let { uiSettings ->
            uiSettings.isCompassEnabled = true
            uiSettings.isRotateGesturesEnabled = config?.enabled ?: false
            uiSettings.isTiltGesturesEnabled = false
            uiSettings.isCompassEnabled = config?.trafficEnabled ?: false

            uiSettings.compassGravity = Gravity.TOP or Gravity.RIGHT
            // Margins run left, top, right, bottom: 20dp from the top and right edges, converted
            // to pixels for this context.
            uiSettings.setCompassMargins(
                0, convertor.dpToPx(context, 20F), convertor.dpToPx(context, 20F), 0
            )
        }

        mapboxMap?.setMaxZoomPreference(21.0)
    }

    fun setConfig(uiSettings: OlaMapsConfig, mapboxMap: MapboxMap?) {
        this.config = uiSettings
        loadStyle(mapboxMap)
    }
}
