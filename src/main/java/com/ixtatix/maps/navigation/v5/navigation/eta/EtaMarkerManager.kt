/*
 * Keeps a registry of ETA marker models and mirrors each one into a Mapbox Style as an image, a
 * GeoJSON point source and a symbol layer. Callers register models with registerMarker, then call
 * updateMarkers, which rebuilds each marker's style entries and re-stacks the layers so active
 * markers end up on top. clearMarkers always empties the registry. Both updateMarkers and
 * clearMarkers skip the style work while the style is null or still loading.
 */
package com.ixtatix.maps.navigation.v5.navigation.eta

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.R
import com.ixtatix.maps.navigation.v5.utils.ErrorAction

internal object EtaMarkerManager {
    /**
     * Keys are markerId as a string, which is also the suffix of each style id. Insertion order
     * sets the update and stacking order. Re-registering an id replaces the model but keeps its
     * first position.
     */
    private val markers = LinkedHashMap<String, EtaMarkerModel>()

    private fun addMarkerLayer(style: Style, marker: EtaMarkerModel) {
        // The icon is a snapshot of the view at this moment, so later view changes show only after
        // the next updateMarkers.
        val bitmap = ErrorAction.getBitmapFromView(marker.view)
        style.addImage("icon" + marker.markerId, bitmap);

        val markerFeature = Point.fromLngLat(marker.latLng.longitude, marker.latLng.latitude)
        style.addSource(GeoJsonSource("marker-id" + marker.markerId, markerFeature))

        val sizeRef = marker.view.resources.getDimensionPixelSize(R.dimen.eta_marker_size)
        // Icon scale is linear in zoom between stops (base 1). For example, zoom 9 gives 0.6 +
        // (0.8 - 0.6) / 2 = 0.7. Below zoom 3 it stays at 0.4, and above zoom 22 it stays at 1.5.
        // The bottom-left anchor plus a negative x offset of eta_marker_size pixels moves the icon
        // left of the point.
        val symbolLayer = SymbolLayer("layer-id" + marker.markerId, "marker-id" + marker.markerId)
            .withProperties(
                PropertyFactory.iconImage("icon" + marker.markerId),
                PropertyFactory.iconIgnorePlacement(false),
                PropertyFactory.iconAllowOverlap(false),
                PropertyFactory.iconSize(
                    Expression.interpolate(
                        Expression.exponential(1f),
                        Expression.zoom(),
                        Expression.stop(3f, 0.4f),
                        Expression.stop(5f, 0.5f),
                        Expression.stop(8f, 0.6f),
                        Expression.stop(10f, 0.8f),
                        Expression.stop(12f, 0.9f),
                        Expression.stop(16f, 1.0f),
                        Expression.stop(18f, 1.3f),
                        Expression.stop(20f, 1.3f),
                        Expression.stop(22f, 1.5f)
                    )
                ),
                PropertyFactory.iconAnchor("bottom-left"),
                PropertyFactory.iconOffset(
                    arrayOf(
                        -sizeRef.toFloat(),
                        0f
                    )
                )
            )

        style.addLayer(symbolLayer)
    }

    private fun reorderLayers(styleFullyLoaded: Style) {
        val markers = getMarkers()
        // sortedBy is stable and puts false before true, so inactive layers are re-added first and
        // active ones last, with registry order kept inside each group. Markers with no layer are
        // skipped.
        markers.sortedBy {
            it.active
        }.forEach {
            (styleFullyLoaded.getLayer("layer-id" + it.markerId) as SymbolLayer?)
                ?.let { symbolLayer ->

                    // Remove the layer and add it again so that active markers are drawn on top
                    styleFullyLoaded.removeLayer(symbolLayer)
                    styleFullyLoaded.addLayer(symbolLayer)
                }
        }
    }

    private fun removeMarkerLayer(styleFullyLoaded: Style, identifier: String) {
        val symbolLayer = styleFullyLoaded.getLayer("layer-id" + identifier)
        val geoJsonSource = styleFullyLoaded.getSource("marker-id" + identifier)

        // The source is removed only when the layer exists, and only after the layer, which
        // references it.
        symbolLayer?.let {
            styleFullyLoaded.removeLayer(it)
            geoJsonSource?.let {
                styleFullyLoaded.removeSource(it)
            }
        }
    }

    fun registerMarker(etaMarkerModel: EtaMarkerModel) {
        markers[etaMarkerModel.markerId.toString()] = etaMarkerModel
    }

    fun getMarkers(): List<EtaMarkerModel> {
        return markers.values.toList()
    }

    /**
     * The registry is always emptied. Style entries are removed only when style is non-null and
     * isFullyLoaded is true.
     */
    fun clearMarkers(style: Style?) {
        style?.let {
            if (it.isFullyLoaded) {
                markers.keys.forEach { identifier ->
                    removeMarkerLayer(it, identifier)
                }
            }
        }
        markers.clear()
    }

    fun updateMarkers(style: Style?) {
        style?.let {
            if (it.isFullyLoaded) {
                getMarkers().forEach { marker ->
                    if (it.getLayer("layer-id" + marker.markerId) != null) {
                        removeMarkerLayer(it, marker.markerId.toString())
                        addMarkerLayer(it, marker)
                    } else {
                        addMarkerLayer(it, marker)
                    }
                }
                reorderLayers(it)
            }
        }
    }

}
