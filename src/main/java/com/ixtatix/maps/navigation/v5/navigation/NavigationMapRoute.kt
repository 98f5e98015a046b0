/*
 * Draws the routes in one GeoJSON source shown by one line layer, both created on the first draw
 * inside a loaded style. addRoutes and updateRouteTraffic change the route list and then call
 * draw, which rebuilds every feature and replaces the source's data. Only the first route is split
 * into coloured congestion segments. The visible flag holds the requested visibility for a layer
 * created later. removeRoute empties the source but keeps the layer, while onDestroy removes both.
 */
package com.ixtatix.maps.navigation.v5.navigation

import android.graphics.Color
import com.ixtatix.maps.navigation.interfaces.PolyLineDrawListener
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * Draws navigation routes on the map as a line layer below the given label layer. The first
 * route's line is split into segments coloured by its traffic congestion, when the route carries
 * congestion annotations.
 *
 * @param mapFragment unused; the route is drawn on mapboxMap
 * @param styleRes style of the route line
 * @param belowLayer layer the route is drawn below; if the style has none, secondBelowLayer
 * @param routeWidth width of the line in pixels
 */
class NavigationMapRoute(
    private val mapFragment: Any?,
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    private val styleRes: Int,
    private val belowLayer: String,
    private val secondBelowLayer: String,
    private val polyLineDrawListener: PolyLineDrawListener?,
    private val routeWidth: Float
) : MapRoute {
    /**
     * Index 0 is the primary route, the only one split by congestion.
     */
    private val routes = ArrayList<DirectionsRoute>()
    /**
     * Kept so that a layer created after updateRouteVisibility still starts with the requested
     * visibility.
     */
    private var visible = true

    /**
     * Returns the list this object keeps changing, not a copy, so later updates show through it.
     */
    fun retrieveDirectionsRoutes(): List<DirectionsRoute> = routes

    /**
     * Replaces the drawn routes with these.
     */
    fun addRoutes(directionsRoutes: List<DirectionsRoute>) {
        routes.clear()
        routes.addAll(directionsRoutes)
        draw()
    }

    /**
     * Swaps only the primary route. With no routes the argument is dropped, and a null route just
     * redraws the current ones.
     */
    fun updateRouteTraffic(route: DirectionsRoute?) {
        if (route != null && routes.isNotEmpty()) {
            routes[0] = route
        }
        draw()
    }

    fun updateRouteVisibility(isVisible: Boolean) {
        visible = isVisible
        // If the layer does not exist yet nothing changes here, and ensureLayer applies the flag
        // instead.
        mapboxMap.getStyle { style ->
            style.getLayer(LAYER_ID)?.setProperties(
                PropertyFactory.visibility(if (isVisible) Property.VISIBLE else Property.NONE)
            )
        }
    }

    fun removeRoute() {
        routes.clear()
        // The source and layer stay in the style, so the next draw fills them again without
        // re-adding anything.
        mapboxMap.getStyle { style ->
            (style.getSource(SOURCE_ID) as? GeoJsonSource)?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
        }
    }

    fun onDestroy() {
        routes.clear()
        mapboxMap.getStyle { style ->
            style.removeLayer(LAYER_ID)
            style.removeSource(SOURCE_ID)
        }
    }

    private fun draw() {
        // Any exception from building features or adding the layer goes to the listener, using the
        // message or else the exception's text.
        mapboxMap.getStyle { style ->
            try {
                val features = ArrayList<Feature>()
                routes.forEachIndexed { index, route ->
                    features.addAll(buildFeatures(route, index == 0))
                }
                ensureLayer(style)
                (style.getSource(SOURCE_ID) as? GeoJsonSource)?.setGeoJson(FeatureCollection.fromFeatures(features))
                polyLineDrawListener?.onPolyLineDrawn()
            } catch (e: Exception) {
                polyLineDrawListener?.onPolyLineDrawFailed(e.message ?: e.toString())
            }
        }
    }

    /**
     * One feature per congestion segment for the primary route, else the whole line.
     */
    private fun buildFeatures(route: DirectionsRoute, primary: Boolean): List<Feature> {
        // A route without geometry adds no features and is not drawn.
        val geometry = route.geometry() ?: return emptyList()
        val line = LineString.fromPolyline(geometry, PRECISION)
        val congestion = route.legs()?.firstOrNull()?.annotation()?.congestion()
        val points: List<Point> = line.coordinates()
        // Non-primary routes, routes without congestion and lines with fewer than two points
        // become one feature marked unknown, which the colour match paints in ROUTE_COLOR.
        if (!primary || congestion.isNullOrEmpty() || points.size < 2) {
            return listOf(Feature.fromGeometry(line).also {
                it.addStringProperty(PROPERTY_CONGESTION, "unknown")
                it.addBooleanProperty(PROPERTY_PRIMARY, primary)
            })
        }
        val features = ArrayList<Feature>()
        // Segment i runs from point i to point i + 1 and takes congestion entry i. For example, 4
        // points with 2 entries give 3 segments, and the third is unknown. Surplus entries are
        // ignored.
        for (i in 0 until points.size - 1) {
            val level = congestion.getOrNull(i) ?: "unknown"
            val segment = LineString.fromLngLats(listOf(points[i], points[i + 1]))
            features.add(Feature.fromGeometry(segment).also {
                it.addStringProperty(PROPERTY_CONGESTION, level)
                it.addBooleanProperty(PROPERTY_PRIMARY, true)
            })
        }
        return features
    }

    private fun ensureLayer(style: Style) {
        if (style.getSource(SOURCE_ID) == null) {
            style.addSource(GeoJsonSource(SOURCE_ID))
        }
        if (style.getLayer(LAYER_ID) == null) {
            // Built once, so routeWidth takes effect only on creation. The colour match gives
            // moderate, heavy, severe and jam their own colours, and severe and jam share one.
            // Every other value falls back to ROUTE_COLOR.
            val layer = LineLayer(LAYER_ID, SOURCE_ID).withProperties(
                PropertyFactory.lineWidth(routeWidth),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.visibility(if (visible) Property.VISIBLE else Property.NONE),
                PropertyFactory.lineColor(
                    Expression.match(
                        Expression.get(PROPERTY_CONGESTION),
                        Expression.color(ROUTE_COLOR),
                        Expression.stop("moderate", Expression.color(MODERATE_COLOR)),
                        Expression.stop("heavy", Expression.color(HEAVY_COLOR)),
                        Expression.stop("severe", Expression.color(SEVERE_COLOR)),
                        Expression.stop("jam", Expression.color(SEVERE_COLOR))
                    )
                )
            )
            // Falls back to secondBelowLayer, and then to the top of the style, when the preferred
            // layer is absent.
            when {
                style.getLayer(belowLayer) != null -> style.addLayerBelow(layer, belowLayer)
                style.getLayer(secondBelowLayer) != null -> style.addLayerBelow(layer, secondBelowLayer)
                else -> style.addLayer(layer)
            }
        }
    }

    private companion object {
        const val SOURCE_ID = "navigation-route-source"
        const val LAYER_ID = "navigation-route-layer"
        const val PROPERTY_CONGESTION = "congestion"
        const val PROPERTY_PRIMARY = "primary"
        /**
         * Decodes the route geometry as an encoded polyline with five decimal places.
         */
        const val PRECISION = 5
        val ROUTE_COLOR = Color.parseColor("#2F80ED")
        val MODERATE_COLOR = Color.parseColor("#F2994A")
        val HEAVY_COLOR = Color.parseColor("#EB5757")
        val SEVERE_COLOR = Color.parseColor("#9B1C1C")
    }
}
