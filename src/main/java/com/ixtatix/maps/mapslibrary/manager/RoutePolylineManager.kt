/*
 * Draws a route as a line layer on a Mapbox style and removes it by id. drawPolyline stores the
 * options, keeps the points for getLatLngs, turns them into a GeoJSON LineString feature, and adds
 * a source and layer named from the polyline id once the style is ready. The options choose
 * between a dashed, round-capped line and a plain one, and the layer goes below the
 * road_label_link layer. A source already present under the same id makes a repeat draw do
 * nothing.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.util.Log
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.mapslibrary.models.LineType
import com.ixtatix.maps.mapslibrary.models.OlaLatLng
import com.ixtatix.maps.mapslibrary.models.OlaPolylineOptions

class RoutePolylineManager(private val mapboxMap: MapboxMap?) {

    /**
     * Set by drawPolyline; the layer builders read it, so drawing must go through drawPolyline
     * first.
     */
    private lateinit var polylineOptions: OlaPolylineOptions

    private var latLngs = ArrayList<OlaLatLng>()

    private fun addLayerWhenStyleReady(layerId: String, lineStringFeature: Feature) {
        try {
            // getStyle runs the block at once if the style is loaded, otherwise when it finishes
            // loading.
            mapboxMap?.getStyle { style ->
                val source = GeoJsonSource(layerId, lineStringFeature)

                // The check looks for an existing source with this id in the style, so drawing the
                // same polylineId twice keeps the first line and its options.
                if (isLayerAdded(style, source, layerId)) {
                    Log.d("Devon", "Polyline already added.... ")
                    return@getStyle
                }

                Log.d("Devon", "source :: $source")
                Log.d("Devon", "layerId :: $layerId")
                style.addSource(source)

                val belowLayerId = getBelowLayerId()
                if (belowLayerId == null) {
                    style.addLayer(createLayer(layerId, source))
                } else {
                    style.addLayerBelow(
                        createLayer(layerId, source),
                        belowLayerId
                    )
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Devon", "Catch block :: 2 " + e.localizedMessage)
        }
    }

    private fun isLayerAdded(
        style: Style,
        source: GeoJsonSource,
        polylineId: String
    ): Boolean {
        return style.getSource(polylineId) != null && source.getId() == polylineId
    }

    private fun getBelowLayerId(): String? {
        return "road_label_link"
    }

    private fun drawFeature(feature: Feature) {
        addDirectionsLayer(feature)
    }

    private fun drawLatLngs(olaLatLongs: List<OlaLatLng>) {
        latLngs = olaLatLongs as ArrayList<OlaLatLng>
        // Encoding then decoding at precision 5 rounds each coordinate to five decimals, e.g.
        // 12.9715987 becomes 12.97160, and drops altitude, since encoded polylines carry only
        // latitude and longitude.
        val polyline: String = PolylineUtils.encode(toPoints(olaLatLongs), 5)
        val lineStringFeature: Feature = Feature.fromGeometry(
            LineString.fromPolyline(polyline, 5))
        drawFeature(lineStringFeature)
    }

    private fun addDirectionsLayer(lineStringFeature: Feature) {
        addLayerWhenStyleReady(buildLayerId(DIRECTIONS_LAYER_ID), lineStringFeature)
    }

    private fun createLayer(layerId: String, source: GeoJsonSource): LineLayer {
        // Any lineType list containing dottedType gives the dashed layer; a null list or one
        // without it gives the plain layer.
        return if (polylineOptions.lineType?.contains(LineType.dottedType) == true) {
            createCompleteLayer(layerId, source)
        } else {
            createDirectionLayer(layerId, source)
        }
    }

    private fun createCompleteLayer(layerId: String, source: GeoJsonSource): LineLayer {
        return LineLayer(layerId, source.getId()).withProperties(PropertyFactory.lineDasharray(polylineOptions.lineDashArray),
            PropertyFactory.lineJoin("round"),
            PropertyFactory.lineCap("round"),
            PropertyFactory.lineWidth(polylineOptions.width),
            PropertyFactory.lineColor(polylineOptions.color))
    }

    private fun createDirectionLayer(layerId: String, source: GeoJsonSource): LineLayer {
        return LineLayer(layerId, source.getId()).withProperties(PropertyFactory.lineColor(polylineOptions.color),
            PropertyFactory.lineWidth(polylineOptions.width))
    }

    private fun buildLayerId(suffix: String?): String {
        // For polylineId route1 this yields route1_DIRECTIONS_LAYER_ID, the same name
        // removePolyline builds from route1.
        return polylineOptions.polylineId + "_" + suffix
    }
    private fun buildSubLayerId(polylineId: String, suffix: String?): String {
        return "${polylineId}_$suffix"
    }

    fun removePolyline(id: String) {
        val layerId = buildSubLayerId(id, COMPLETE_LAYER_ID)
        val directionId = buildSubLayerId(id, DIRECTIONS_LAYER_ID)
        // Layers are removed before sources because a source still used by a layer cannot be
        // removed.
        mapboxMap?.getStyle { style ->
            style.removeLayer(layerId)
            style.removeLayer(directionId)
            style.removeSource(layerId)
            style.removeSource(directionId)
        }
    }

    private fun toPoints(olaLatLngs: List<OlaLatLng>): List<Point> {
        val points = mutableListOf<Point>()

        for (olaLatLng in olaLatLngs) {
            points.add(toPoint(olaLatLng))
        }
        return points
    }

    private fun toPoint(latLng: OlaLatLng): Point {
        return Point.fromLngLat(
            latLng.longitude,
            latLng.latitude,
            latLng.altitude
        )
    }

    @Throws(Exception::class)
    fun drawPolyline(polylineOptions: OlaPolylineOptions) {
        this.polylineOptions = polylineOptions
        drawLatLngs(polylineOptions.points)
    }

    fun getLatLngs(): List<OlaLatLng> {
        // Returns a copy so callers cannot change the stored points.
        return latLngs.toList()
    }

    companion object {
        const val DIRECTIONS_LAYER_ID = "DIRECTIONS_LAYER_ID"
        const val COMPLETE_LAYER_ID = "COMPLETE_LAYER_ID"
    }
}
