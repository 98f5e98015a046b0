package com.ixtatix.maps.navigation.v5.navigation.eta

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.R
import com.ixtatix.maps.navigation.v5.utils.ErrorAction

/**
 * Registry keyed by markerId as a string. LinkedHashMap keeps registration order, which getMarkers
 * and reorderLayers use as the base drawing order. Registering an existing id replaces the model
 * but keeps its first position.
 */
internal object EtaMarkerManager {
    private val markers = LinkedHashMap<String, EtaMarkerModel>()

    /**
     * Each marker owns three names built from its id: "icon", "marker-id" and "layer-id" plus the
     * id. removeMarkerLayer and updateMarkers look them up by the same prefixes, so all of them
     * must stay in step. The bitmap is taken from the view at call time.
     */
    private fun addMarkerLayer(style: Style, marker: EtaMarkerModel) {
        val bitmap = ErrorAction.getBitmapFromView(marker.view)
        style.a("icon" + marker.markerId, bitmap);

        // GeoJSON order is longitude then latitude, so the first argument is read as longitude.
        val markerFeature = Point.fromLngLat(marker.latLng.d(), marker.latLng.c())
        style.g(GeoJsonSource("marker-id" + marker.markerId, markerFeature))

        // The marker's size in pixels is negated into the pair below. For example, 48 px gives
        // [-48, 0].
        val sizeRef = marker.view.resources.getDimensionPixelSize(R.dimen.eta_marker_size)
        // The stops run from 0.4 at 3 up to 1.5 at 22. Both 18 and 20 give 1.3, so the value stays
        // flat between them.
        val symbolLayer = SymbolLayer("layer-id" + marker.markerId, "marker-id" + marker.markerId)
            .i(
                PropertyFactory.w("icon" + marker.markerId),
                PropertyFactory.n(false),
                PropertyFactory.u(false),
                PropertyFactory.D(
                    Expression.i(
                        Expression.e(1f),
                        Expression.D(),
                        Expression.y(3f, 0.4f),
                        Expression.y(5f, 0.5f),
                        Expression.y(8f, 0.6f),
                        Expression.y(10f, 0.8f),
                        Expression.y(12f, 0.9f),
                        Expression.y(16f, 1.0f),
                        Expression.y(18f, 1.3f),
                        Expression.y(20f, 1.3f),
                        Expression.y(22f, 1.5f)
                    )
                ),
                PropertyFactory.p("bottom-left"),
                PropertyFactory.y(
                    arrayOf(
                        -sizeRef.toFloat(),
                        0f
                    )
                )
            )

        style.c(symbolLayer)
    }

    /**
     * sortedBy on a Boolean puts false first and is stable. Inactive markers are re-added first,
     * then active ones, each group in registration order. Markers with no layer are skipped.
     */
    private fun reorderLayers(styleFullyLoaded: Style) {
        val markers = getMarkers()
        markers.sortedBy {
            it.active
        }.forEach {
            (styleFullyLoaded.i("layer-id" + it.markerId) as SymbolLayer?)
                ?.let { symbolLayer ->

                    // Remove the layer and add it again so that active markers are drawn on top
                    styleFullyLoaded.s(symbolLayer)
                    styleFullyLoaded.c(symbolLayer)
                }
        }
    }

    /**
     * The layer goes before its source. If no layer is found, neither is removed.
     */
    private fun removeMarkerLayer(styleFullyLoaded: Style, identifier: String) {
        val symbolLayer = styleFullyLoaded.i("layer-id" + identifier)
        val geoJsonSource = styleFullyLoaded.l("marker-id" + identifier)

        symbolLayer?.let {
            styleFullyLoaded.s(it)
            geoJsonSource?.let {
                styleFullyLoaded.u(it)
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
     * p() is true.
     */
    fun clearMarkers(style: Style?) {
        style?.let {
            if (it.p()) {
                markers.keys.forEach { identifier ->
                    removeMarkerLayer(it, identifier)
                }
            }
        }
        markers.clear()
    }

    /**
     * Existing layers are rebuilt so a fresh bitmap is taken. reorderLayers runs once after every
     * marker has been added.
     */
    fun updateMarkers(style: Style?) {
        style?.let {
            if (it.p()) {
                getMarkers().forEach { marker ->
                    if (it.i("layer-id" + marker.markerId) != null) {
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
