/*
 * Draws, recolors and removes GeoJSON polygons on a Mapbox map, with one set of sources and layers
 * per polygon id. drawPolygon builds a polygon source from the options' points, with an optional
 * hole, then adds a fill layer and, for dotted borders only, a separate line source and layer.
 * updatePolygon only changes the fill color, and removePolygon deletes by id. All style work runs
 * inside MapboxMap.getStyle callbacks, and no style change is made when the map is null. Every
 * style id is the polygon id joined to a fixed suffix, so the ids built in the three public
 * methods must match.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.graphics.Color
import android.util.Log
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.mapslibrary.models.LineType
import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions
import com.ixtatix.maps.mapslibrary.utils.DataMapper

internal class PolygonManager(private val mapboxMap: MapboxMap?, private val dataMapper: DataMapper) {

    /**
     * Only removePolygon uses the holes ids; drawPolygon puts any hole into the main polygon
     * source instead.
     */
    private val holesSourceId = "POLYGON-HOLES-SOURCE-ID"
    private val holesLayerId = "POLYGON-HOLES-LAYER-ID"

    private val polygonSourceId = "POLYGON-SOURCE-ID"
    private val polygonLayerId = "POLYGON-LAYER-ID"
    /**
     * Joined with the polygon id, this names the layer that addFillLayer inserts the fill layer
     * below.
     */
    private val belowLayerId = "POLYGON-LAYER-ID-BELOW"
    private val routeSuffix = "route"
    private val lineLayerSuffix = "lineLayer"

    /**
     * Set by drawPolygon and updatePolygon; buildPolygonLayerId reads it, so reading it before
     * either call throws UninitializedPropertyAccessException.
     */
    private lateinit var polygonOptions: OlaPolygonOptions

    private fun buildPolygonLayerId(suffix: String): String {
        return joinIds(polygonOptions.polygonId, suffix)
    }

    @Throws(Exception::class)
    fun drawPolygon(
        olaPolygonOptions: OlaPolygonOptions
    ) {
        try {
            // This must be assigned before buildPolygonLayerId runs; for example, polygonId "p1"
            // yields "p1-POLYGON-LAYER-ID" and "p1-POLYGON-SOURCE-ID".
            polygonOptions = olaPolygonOptions
            val polygonLayerId = buildPolygonLayerId(polygonLayerId)
            val polygonSourceId = buildPolygonLayerId(polygonSourceId)

            val polygonSource = createPolygonSource(polygonSourceId, olaPolygonOptions)
            mapboxMap?.getStyle { loadedStyle ->
                when {
                    // If the source and fill layer already exist, the callback returns early,
                    // which also skips the border, so drawing the same id twice leaves the first
                    // drawing on the map.
                    hasSourceAndLayer(
                        loadedStyle,
                        polygonSource,
                        polygonLayerId,
                        polygonSourceId
                    ) -> return@getStyle

                    else -> addFillLayer(
                        olaPolygonOptions,
                        loadedStyle,
                        polygonSource,
                        polygonLayerId
                    )
                }

                // A border layer is added only for LINE_DOTTED; solid borders and null border
                // options draw no line at all.
                val borderLineType = olaPolygonOptions.borderOptions?.lineType
                val shouldDrawBorder = borderLineType == LineType.dottedType
                if (shouldDrawBorder) {
                    // The !! throws inside the style callback when polygonId is null.
                    val polygonId = olaPolygonOptions.polygonId!!
                    addBorderLayer(style = loadedStyle, olaPolygonOptions, polygonId)
                }
            }
        } catch (e: Exception) {
            // It logs and then rethrows, so callers still get the failure.
            e.printStackTrace()
            Log.d("Zorvik", "Catch block :: 2 ${e.localizedMessage}")
            throw e
        }
    }

    @Throws(Exception::class)
    fun removePolygon(polygonId: String?) {
        try {
            // These ids are rebuilt with the same suffixes that drawPolygon, addFillLayer and
            // addBorderLayer use, so removal targets the names those methods created.
            val polygonSourceId = joinIds(polygonId, polygonSourceId)
            val polygonLayerId = joinIds(polygonId, polygonLayerId)
            val routeLayerId = joinIds(polygonId, routeSuffix)
            val lineLayerId = joinIds(polygonId, lineLayerSuffix)
            val holesLayerId = joinIds(polygonId, holesLayerId)
            val holesSourceId = joinIds(polygonId, holesSourceId)

            // Every remove call runs for its id whether or not that layer or source exists, and
            // all layer removals come before the source removals.
            mapboxMap?.getStyle { loadedStyle ->
                loadedStyle.removeLayer(polygonSourceId)
                loadedStyle.removeLayer(polygonLayerId)
                loadedStyle.removeLayer(routeLayerId)
                loadedStyle.removeLayer(lineLayerId)
                loadedStyle.removeLayer(holesLayerId)

                loadedStyle.removeSource(polygonSourceId)
                loadedStyle.removeSource(polygonLayerId)
                loadedStyle.removeSource(routeLayerId)
                loadedStyle.removeSource(lineLayerId)
                loadedStyle.removeSource(holesSourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }

    }

    /**
     * Changes only the fill color of an existing fill layer; geometry, opacity and border stay as
     * drawn, and a missing layer is skipped without error. The color string goes to
     * PropertyFactory.fillColor as given, while addFillLayer parses it with Color.parseColor
     * first.
     */
    fun updatePolygon(
        olaPolygonOptions: OlaPolygonOptions,
    ) {
        try {
            polygonOptions = olaPolygonOptions
            val polygonLayerId = joinIds(olaPolygonOptions.polygonId, polygonLayerId)
            mapboxMap?.getStyle { style ->
                val fillLayer = style.getLayer(polygonLayerId)
                fillLayer?.setProperties(PropertyFactory.fillColor(olaPolygonOptions.fillColor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Zorvik", "Catch block :: 2 ${e.localizedMessage}")
            throw e
        }
    }

    /**
     * Adds the polygon source, then a fill layer reading from it, placed below the layer
     * "<polygonId>-POLYGON-LAYER-ID-BELOW". Color.parseColor throws IllegalArgumentException for
     * an unparseable color string, and that exception leaves the style callback.
     */
    private fun addFillLayer(
        olaPolygonOptions: OlaPolygonOptions,
        loadedStyle: Style,
        polygonSource: GeoJsonSource,
        polygonLayerId: String
    ) {
        val aboveLayerId = joinIds(olaPolygonOptions.polygonId, belowLayerId)
        val fillColor: String = olaPolygonOptions.fillColor
        loadedStyle.addSource(polygonSource)
        loadedStyle.addLayerBelow(
            FillLayer(polygonLayerId, polygonSource.id).withProperties(
                PropertyFactory.fillColor(Color.parseColor(fillColor)),
                PropertyFactory.fillOpacity(
                    olaPolygonOptions.opacity
                )
            ), aboveLayerId
        )
    }

    /**
     * Draws the options' points as one LineString in its own source "<polygonId>-route" and line
     * layer "<polygonId>-lineLayer". The layer uses the border's dash array, width and color with
     * round joins and caps. addLayer puts it on top of the style, above the fill.
     */
    private fun addBorderLayer(
        style: Style,
        olaPolygonOptions: OlaPolygonOptions,
        polygonId: String
    ) {
        val border = olaPolygonOptions.borderOptions
        val lineString = dataMapper.toPoints(olaPolygonOptions.points)
        val lineFeature = Feature.fromGeometry(LineString.fromLngLats(lineString))

        val sourceId = joinIds(polygonId, routeSuffix)
        val layerId = joinIds(polygonId, lineLayerSuffix)

        val borderLineSource = GeoJsonSource(
            sourceId, FeatureCollection.fromFeatures(arrayOf(lineFeature))
        )
        val lineLayer = LineLayer(layerId, sourceId).apply {
            setProperties(
                PropertyFactory.lineDasharray(border?.dashArray),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineWidth(border?.width),
                PropertyFactory.lineColor(border?.color),
            )
        }
        style.addSource(borderLineSource)
        style.addLayer(lineLayer)
    }

    /**
     * Kotlin templates render null as "null", so a null baseId gives for example "null-route"
     * instead of failing.
     */
    private fun joinIds(
        baseId: String?,
        suffix: String
    ): String {
        return "$baseId-$suffix"
    }

    /**
     * With at least one hole point, only the first ring from toNestedPoints becomes the outer
     * boundary and the hole points become a single inner ring. Otherwise every ring from
     * toNestedPoints goes to Polygon.fromLngLats. Null holes, null hole points and an empty hole
     * list all take that second path.
     */
    private fun createPolygonSource(
        sourceID: String,
        olaPolygonOptions: OlaPolygonOptions
    ): GeoJsonSource {
        val polygonLineList = dataMapper.toNestedPoints(olaPolygonOptions.points)
        val isHolesAvailable = olaPolygonOptions.holes?.points?.size != null
                && olaPolygonOptions.holes?.points!!.size > 0
        if (isHolesAvailable) {
            // The hole points form the inner ring cut out of the first outer ring
            val holesLineList = dataMapper.toPoints(olaPolygonOptions.holes?.points!!)
            val polygon = Polygon.fromOuterInner(
                LineString.fromLngLats(polygonLineList[0]),
                LineString.fromLngLats(holesLineList)
            )
            val holesFeature = Feature.fromGeometry(polygon)
            return GeoJsonSource(sourceID, holesFeature)
        }
        val polygonFeature = Polygon.fromLngLats(polygonLineList)
        return GeoJsonSource(sourceID, polygonFeature)
    }

    // True when the style already holds this polygon's source and layer
    private fun hasSourceAndLayer(
        style: Style,
        polygonSource: GeoJsonSource,
        polygonLayerId: String,
        polygonSourceId: String
    ): Boolean {
        // drawPolygon builds the source with this same id, so the id comparison holds there and
        // the two style lookups decide the result.
        return style.getSource(polygonSourceId) != null &&
                style.getLayer(polygonLayerId) != null &&
                polygonSource.id == polygonSourceId
    }
}
