/*
 * Draws filled circles on the map as polygons built from generated ring points, and for dotted
 * borders adds a separate GeoJSON source and dashed line layer over the same points. addCircle
 * generates the ring and passes it to addPolygon, which draws the fill and, when needed, calls
 * addBorderLayer. The returned polygon id is the key the caller later hands to removeCircle.
 * Border source and layer ids are built from that id by buildLayerId with two fixed suffixes, so
 * adding and removing depend on the same naming.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.content.Context
import android.graphics.Color

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.mapslibrary.extensions.toLatLng
import com.ixtatix.maps.mapslibrary.models.BorderOptions
import com.ixtatix.maps.mapslibrary.models.LineType
import com.ixtatix.maps.mapslibrary.models.OlaCircleOptions
import com.ixtatix.maps.mapslibrary.utils.DataMapper
import com.ixtatix.maps.mapslibrary.utils.PointGenerator

class CircleManager constructor(
    private val mapboxMap: MapboxMap?,
    private val context: Context,
    private val circleManager: com.mapbox.mapboxsdk.plugins.annotation.CircleManager?,
    private val loadStyle: Style,
    private val dataMapper: DataMapper?,
    private val pointGenerator: PointGenerator?,
) {
    /**
     * Each suffix is joined to a polygon id by buildLayerId, and removeCircle rebuilds the same
     * ids from the circle id, so a change here affects both adding and removing.
     */
    private val routeLayerSuffix = "CONST_CIRCLE_ROUTE_LAYER"
    private val lineLayerSuffix = "CONST_CIRCLE_LINE_LAYER"

    private var lastCircleId: Long? = 0
    private fun addPolygon(
        olaCircleOptions: OlaCircleOptions,
        circlePoints: ArrayList<LatLng>?,
    ): Polygon? {
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, and
        // nothing here catches it, so it reaches the caller of addCircle.
        val options = PolygonOptions().addAll(circlePoints)
        options.fillColor(Color.parseColor(olaCircleOptions.color))
        options.alpha(olaCircleOptions.opacity)
        var polygon = mapboxMap?.addPolygon(options)
        // Only the dotted line type gets an extra border layer; for any other type, or a null
        // border, only the filled polygon is drawn.
        if (olaCircleOptions.borderOptions?.lineType == LineType.dottedType && circlePoints != null) {
            addBorderLayer(
                loadStyle,
                circlePoints,
                olaCircleOptions,
                polygon?.id.toString()
            )
        }
        return polygon
    }
    private fun addBorderLayer(
        style: Style,
        positions: ArrayList<LatLng>,
        olaCircleOptions: OlaCircleOptions,
        polygonId: String
    ) {
        val options: BorderOptions? = olaCircleOptions.borderOptions
        // When dataMapper is null the point list is null and no border is drawn, though the
        // polygon itself has already been added.
        val point: List<Point>? = dataMapper?.toPointsFromLatLng(positions)
        if (point != null) {
            val lineString = LineString.fromLngLats(point)
            val pointsAsFeatures = Feature.fromGeometry(lineString)
            // Example: polygon id 7 gives the source id "7-CONST_CIRCLE_ROUTE_LAYER" and the line
            // layer id "7-CONST_CIRCLE_LINE_LAYER"; the line layer reads its geometry from that
            // source.
            val routeLayerId = buildLayerId(polygonId, routeLayerSuffix)
            val lineLayerId = buildLayerId(polygonId, lineLayerSuffix)

            val routeSource = GeoJsonSource(
                routeLayerId,
                FeatureCollection.fromFeatures(arrayOf(pointsAsFeatures))
            )
            style.addSource(routeSource)

            val lineLayer: Layer = LineLayer(lineLayerId, routeLayerId)
            lineLayer.setProperties(
                PropertyFactory.lineDasharray(
                    options?.dashArray
                ),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineWidth(options?.width),
                PropertyFactory.lineColor(
                    options?.color
                )
            )
            style.addLayer(lineLayer)
        }
    }

    private fun buildLayerId(id: String, suffix: String): String {
        return "$id-$suffix"
    }

    /**
     * Returns the new polygon id, or null when there is no point generator or no map. The radius
     * is divided by 1000 before generation, so 1500f becomes 1.5.
     */
    fun addCircle(olaCircleOptions: OlaCircleOptions, circleRadiusInMeters: Float): Long? {
        val circlePoints =
            pointGenerator?.generateCircle(olaCircleOptions.center.toLatLng(), (circleRadiusInMeters / 1000).toDouble(), 128)
        val polygon = circlePoints?.let { addPolygon( olaCircleOptions, it) }
        return polygon?.id
    }

    fun removeCircle(circleId: Long) {
        try {
            // The polygon is removed only when exactly one polygon has this id
            val polygon = mapboxMap?.polygons?.singleOrNull { it.id == circleId }
            polygon?.let { mapboxMap?.removePolygon(it) }
            // The ids are rebuilt from circleId exactly as addPolygon built them from the polygon
            // id, so these names match the border source and layer of the same circle.
            val routeLayerId = buildLayerId(circleId.toString(), routeLayerSuffix)
            val lineLayerId = buildLayerId(circleId.toString(), lineLayerSuffix)
            mapboxMap?.getStyle {
                // The layer is removed before its source because a source still used by a layer
                // cannot be removed. Any exception is printed and rethrown to the caller.
                it.removeLayer(lineLayerId)
                it.removeSource(routeLayerId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}
