/*
 * Places and removes map markers in one of two ways, chosen per marker by animationEnabled: as a
 * style symbol layer backed by its own one-point GeoJSON source, or as an annotation of the
 * SymbolManager. Both ways register the marker's bitmap in the style under the marker id, and both
 * find the marker again by that id: layers and sources through layerIdFor and sourceIdFor,
 * annotations by their icon image name. Layer-based markers also get a map click listener kept in
 * mapClickListeners under the same id. Updating is always removal followed by a fresh add.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source
import com.ixtatix.maps.mapslibrary.extensions.toLatLng
import com.ixtatix.maps.mapslibrary.interfaces.MarkerViewController
import com.ixtatix.maps.mapslibrary.listeners.MapClickListenerManager
import com.ixtatix.maps.mapslibrary.models.OlaMapsConfig
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions
import com.ixtatix.maps.mapslibrary.models.Placement
import com.ixtatix.maps.mapslibrary.utils.Convertor

class MarkerManager constructor(
    private val context: Context,
    private val mapView: MapView?,
    private val mapboxMap: MapboxMap?,
    private val symbolManager: SymbolManager?,
    private val olaMapsManager: PolylineMapController?,
    private val uiSettings: OlaMapsConfig,
    private val convertor: Convertor,
    private val cameraManager: CameraManager?,
    private val listenerManager: MapClickListenerManager?,
    private val infoWindowManager: InfoWindowManager?,
) : MarkerViewController {

    private val currentLocationId = "current_location"
    /**
     * Holds each distinct position added with addMarkerToList; clearAll empties it.
     */
    private val positions = ArrayList<LatLng>()
    /**
     * Keyed by marker id so that re-adding or removing a marker can detach the exact listener
     * instance registered for it.
     */
    private val mapClickListeners = HashMap<String, MapboxMap.OnMapClickListener>()

    private fun addPosition(latLng: LatLng) {
        if (!positions.contains(latLng)) positions.add(latLng)
    }

    /**
     * Builds the style layer for an animated marker. If a reference marker is named and its layer
     * already exists, the new layer is placed directly above or below it according to anchor;
     * otherwise it is added on top of the existing layers.
     */
    private fun addMarkerLayer(style: Style, olaMarkerOptions: OlaMarkerOptions) {
        val iconImage = olaMarkerOptions.markerId
        val referenceMarkerId = olaMarkerOptions.referenceMarkerId
        val referenceLayerId: String?
        var hasReference = false
        if (referenceMarkerId != null) {
            referenceLayerId = layerIdFor(referenceMarkerId)
            hasReference = hasReferenceLayer(olaMarkerOptions, style, referenceLayerId)
            if (!hasReference) {
                Log.d(
                    "MarkerViewManager",
                    "reference ($referenceMarkerId) for [$iconImage] doesn't exist. Make sure reference marker plotted before using it..."
                )
            }
        } else {
            Log.d(
                "MarkerViewManager",
                "No referenceMarker values for [$iconImage] received from client..."
            )
            referenceLayerId = null
        }
        // The current-location id never gets a layer here, although its icon image has already
        // been added by the caller.
        if (iconImage != currentLocationId) {
            val layerIdSymbol = layerIdFor(iconImage)
            if (layerExists(style, layerIdSymbol)) {
                // A marker id whose layer already exists is rejected; addMarkerView catches and
                // prints this exception, so a duplicate add leaves the existing marker unchanged.
                throw Exception("MarkerId [$iconImage]  already exist. Cannot add duplicate marker id")
            } else {
                // The source must exist before the symbol layer that reads from it is added.
                style.addSource(createGeoJsonSource(olaMarkerOptions))
                if (hasReference) {
                    Log.d(
                        "MarkerViewManager",
                        "reference ($referenceMarkerId) for [$iconImage] params received from client... *****  using above/below layer logic"
                    )
                    Log.d(
                        "MarkerViewManager",
                        "***** using above/below layer logic to plot [$iconImage]"
                    )
                    if (olaMarkerOptions.anchor == Placement.ABOVE) {
                        // The non-null assertion holds because hasReference can only be true when
                        // referenceLayerId was set and found in the style.
                        style.addLayerAbove(
                            createSymbolLayer(iconImage, layerIdSymbol, olaMarkerOptions),
                            referenceLayerId!!
                        )
                    } else {
                        style.addLayerBelow(
                            createSymbolLayer(iconImage, layerIdSymbol, olaMarkerOptions),
                            referenceLayerId!!
                        )
                    }
                } else {
                    Log.d("MarkerViewManager", "***** using normal layer logic to plot [$iconImage]")
                    style.addLayer(createSymbolLayer(iconImage, layerIdSymbol, olaMarkerOptions))
                }
                pendingLayerIds.add(layerIdSymbol)
            }
        }
    }

    private fun addIconImage(
        style: Style,
        olaMarkerOptions: OlaMarkerOptions,
        bitmap: Bitmap?
    ) {
        val iconImage = olaMarkerOptions.markerId
        // The bitmap is registered only when it is present, has positive width and height, and has
        // a density above 1; otherwise nothing is added.
        if (bitmap != null && bitmap.width > 0 && bitmap.height > 0 && bitmap.density > 1) {
            style.addImage(iconImage, bitmap, false)
        }
    }

    private fun addSymbol(olaMarkerOptions: OlaMarkerOptions) {
        val iconImage = olaMarkerOptions.markerId
        // The icon image name is the marker id, which is how removeSymbols later matches this
        // annotation.
        val symbolOptions = SymbolOptions()
            .withLatLng(olaMarkerOptions.position.toLatLng())
            .withIconImage(iconImage)
            .withIconSize(olaMarkerOptions.scale)
            .withSymbolSortKey(10f)
            .withIconAnchor(olaMarkerOptions.iconAnchor.toIconAnchor())
            .withIconOffset(olaMarkerOptions.iconOffset)
        symbolManager?.create(symbolOptions)
    }

    /**
     * Each call registers a map click listener for the marker, replacing any earlier one for the
     * same marker id.
     */
    private fun addClickListener(mapboxMap: MapboxMap, olaMarkerOptions: OlaMarkerOptions) {
        val listener = MapboxMap.OnMapClickListener { latLng: LatLng ->
            val pixel: PointF = mapboxMap.projection.toScreenLocation(latLng)
            // The query box is 20 pixels square around the tapped point, e.g. a tap at (100, 200)
            // searches from (90, 190) to (110, 210), and only in this marker's layer.
            val left = pixel.x - 10
            val top = pixel.y - 10
            val right = pixel.x + 10
            val bottom = pixel.y + 10
            val features: MutableList<Feature> = mapboxMap.queryRenderedFeatures(
                RectF(left, top, right, bottom),
                layerIdFor(olaMarkerOptions.markerId)
            )

            features.forEach {
                Log.d("Feature found with %1\$s", it.toJson())
                // The click handler runs once per rendered feature found in the box, not once per
                // tap.
                listenerManager?.handleLayerMarkerClick(olaMarkerOptions)
            }
            // Returning false leaves the click unconsumed, so other map click listeners still
            // receive it.
            false
        }
        // put returns the listener previously stored for this id, which is detached so that
        // repeated adds never leave two listeners for one marker.
        mapClickListeners.put(olaMarkerOptions.markerId, listener)?.let { mapboxMap.removeOnMapClickListener(it) }
        mapboxMap.addOnMapClickListener(listener)
    }

    private fun hasReferenceLayer(
        olaMarkerOptions: OlaMarkerOptions,
        style: Style,
        referenceLayerId: String?
    ): Boolean {
        return referenceLayerId != null && layerExists(style, referenceLayerId)
    }

    private fun layerExists(style: Style, layerIdSymbol: String): Boolean {
        return style.getLayer(layerIdSymbol) != null
    }

    private fun String?.toIconAnchor(): String {
        // A null or unrecognised anchor falls back to "center".
        return when (this) {
            "center" -> "center"
            "top" -> "top"
            "left" -> "left"
            "right" -> "right"
            "bottom" -> "bottom"
            "top-left" -> "top-left"
            "top-right" -> "top-right"
            "bottom-left" -> "bottom-left"
            "bottom-right" -> "bottom-right"
            else -> "center"
        }
    }

    private fun layerIdFor(markerId: String) = "layer-id-$markerId"
    private fun sourceIdFor(markerId: String) = "source-id-$markerId"

    private fun createSymbolLayer(
        markerId: String,
        layerId: String,
        olaMarkerOptions: OlaMarkerOptions
    ): SymbolLayer {
        return SymbolLayer(layerId, sourceIdFor(markerId)).withProperties(
            PropertyFactory.iconImage(markerId),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconRotate(0f),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconSize(olaMarkerOptions.scale),
            PropertyFactory.symbolSortKey(10f),
            PropertyFactory.iconAnchor(olaMarkerOptions.iconAnchor.toIconAnchor()),
            PropertyFactory.iconOffset(olaMarkerOptions.iconOffset)
        )
    }

    private fun createGeoJsonSource(olaMarkerOptions: OlaMarkerOptions): Source {
        return GeoJsonSource(
            sourceIdFor(olaMarkerOptions.markerId),
            Feature.fromGeometry(
                Point.fromLngLat(
                    olaMarkerOptions.position.longitude,
                    olaMarkerOptions.position.latitude
                )
            )
        )
    }

    /**
     * Detaches the marker's click listener and removes its layer and then its source, the layer
     * first since a source still in use cannot be removed. Errors are printed and rethrown.
     */
    private fun removeMarkerLayer(iconImageId: String) {
        try {
            val layerIdSymbol = layerIdFor(iconImageId)
            val sourceId = sourceIdFor(iconImageId)
            mapClickListeners.remove(iconImageId)?.let { mapboxMap?.removeOnMapClickListener(it) }
            mapboxMap?.getStyle {
                it.removeLayer(layerIdSymbol)
                it.removeSource(sourceId)
            }
            pendingLayerIds.remove(layerIdSymbol)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    private fun removeSymbols(iconImageId: String) {
        // Matches are collected first and deleted in one call afterwards, so the annotation
        // collection is not changed while it is being iterated.
        val symbolsToRemove = mutableListOf<Symbol>()
        val manager = symbolManager
        val symbols = manager?.annotations
        if (symbols != null) {
            // Every annotation whose icon image equals the marker id is removed, so several
            // annotations sharing one id all go at once.
            for (i in 0 until symbols.size()) {
                val symbol = symbols.valueAt(i)
                if (symbol.iconImage == iconImageId) {
                    symbolsToRemove.add(symbols.valueAt(i))
                }
            }
        }
        if (symbolsToRemove.size > 0) {
            manager?.delete(symbolsToRemove)
        }
    }

    /**
     * Removes the marker in both forms before re-adding it, so switching animationEnabled between
     * calls does not leave the old form behind.
     */
    fun updateMarker(olaMarkerOptions: OlaMarkerOptions) {
        removeMarker(olaMarkerOptions.markerId)
        addMarkerView(olaMarkerOptions)
    }

    override fun addMarkerView(
        olaMarkerOptions: OlaMarkerOptions,
        addMarkerToList: Boolean,
        shouldUpdateCamera: Boolean
    ) {
        try {
            // The info window text is drawn into the bitmap only when the snippet is non-empty.
            val infoWindowBitmap: Bitmap? = infoWindowManager?.getInfoWindowBitmap(
                context = context,
                olaMarkerOptions = olaMarkerOptions,
                showInfoWindow = !olaMarkerOptions.snippet.isNullOrEmpty()
            )
            // The map click listener is registered once here, for visible animated markers only:
            // it queries the marker's own layer, which only animated markers have.
            if (olaMarkerOptions.visible && olaMarkerOptions.animationEnabled) mapboxMap?.let { addClickListener(it, olaMarkerOptions) }
            mapboxMap?.getStyle { style ->
                addIconImage(style, olaMarkerOptions, infoWindowBitmap)
                if (olaMarkerOptions.animationEnabled) {
                    addMarkerLayer(style, olaMarkerOptions)
                } else {
                    addSymbol(olaMarkerOptions)
                    // Removing before adding keeps the listener manager registered once on the
                    // symbol manager however many markers are added.
                    listenerManager?.let { symbolManager?.removeClickListener(it); symbolManager?.addClickListener(it) }
                }
            }
            // Positions are de-duplicated by addPosition, so the same point added twice is stored
            // once.
            if (addMarkerToList) addPosition(olaMarkerOptions.position.toLatLng())
        } catch (e: Exception) {
            // Exceptions thrown before the style callback, including from the info window bitmap,
            // are printed and not rethrown, unlike the removal methods.
            e.printStackTrace()
        }
    }

    override fun updateMarkerView(
        olaMarkerOptions: OlaMarkerOptions,
        addMarkerToList: Boolean,
        shouldUpdateCamera: Boolean
    ) {
        removeMarker(olaMarkerOptions.markerId)
        addMarkerView(olaMarkerOptions, addMarkerToList, shouldUpdateCamera)
    }

    fun moveCameraTo(latLng: LatLng) {
        cameraManager?.moveCamera(latLng = latLng, zoom = 15.0)
    }

    /**
     * Deletes all SymbolManager annotations and forgets the stored positions; layer-based markers,
     * their sources and their click listeners are not touched here.
     */
    fun clearAll() {
        removeAllSymbols()
        positions.clear()
    }

    fun removeAllSymbols() {
        try {
            symbolManager?.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Both forms are removed by id, so this works whichever way the marker was added.
     */
    fun removeMarker(iconImageId: String) {
        try {
            removeSymbols(iconImageId)
            removeMarkerLayer(iconImageId)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every MarkerManager instance: layer
         * ids are appended when a marker layer is added and removed when that marker is removed.
         */
        private val pendingLayerIds = ArrayDeque<String>()
    }
}
