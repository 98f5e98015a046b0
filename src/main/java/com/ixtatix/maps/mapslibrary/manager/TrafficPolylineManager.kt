/*
 * Draws a route as traffic-colored line segments. drawTrafficPolyline hands the options to
 * drawRoute, which decodes the first route's overview polyline, writes one congestion level per
 * segment into that route's first leg, and turns each segment into a two-point feature. Each
 * feature gets its own line layer and GeoJSON source, colored by its level, with ids
 * "<polylineId>-traffic-layerN" and "<polylineId>-traffic-sourceN". Those ids are kept in two
 * parallel lists in matching order, which removeByPolylineId uses to take a route's segments off
 * the style again. Errors are logged and rethrown.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.content.Context
import android.graphics.Color
import android.util.Log
import androidx.core.content.ContextCompat
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.R
import com.ixtatix.maps.mapslibrary.models.OlaTrafficPolylineOptions
import com.ixtatix.maps.mapslibrary.models.route.RouteInfoData

class TrafficPolylineManager(private val mapboxMap: MapboxMap?, private val context: Context?) {

    private val logTag = "TrafficPolylineManager"
    /**
     * Maps the four level names to color ints; filled once from init.
     */
    private val colorByLevel = HashMap<String, Int>()
    /**
     * Parallel to sourceIds: index i in both lists belongs to the same segment, since
     * addTrafficLineLayer appends them together.
     */
    private val layerIds = ArrayList<String>()
    private val sourceIds = ArrayList<String>()
    private val congestionKey = "congestion"
    private val layerPrefix = "traffic-layer"
    private val sourcePrefix = "traffic-source"

    init {
        initColors()
    }

    /* ---------------- Adds the layer below idBelowLayer unless a layer with its id already exists ---------------- */

    private fun addLayerSafely(mapboxMap: MapboxMap?, layer: Layer, idBelowLayer: String?) {
        // Exceptions that reach this call are printed and not rethrown.
        try {
            mapboxMap?.getStyle { style ->
                addLayerIfAbsent(layer, idBelowLayer, style)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* ---------------- Builds the first leg's congestion levels from the route's travel advisory ----------------*/
    private fun fillCongestionLevels(routeInfoData: RouteInfoData, polyline: LineString): RouteInfoData {
        // Works only on the first route's first leg and replaces its congestion list, so a redraw
        // starts empty instead of appending.
        val leg = routeInfoData.routes?.get(0)?.legs?.get(0)!!
        leg.congestion = ArrayList()
        val congestionData = leg.congestion
        val advisory = routeInfoData.routes?.get(0)?.travelAdvisory
        if (congestionData != null && !advisory.isNullOrEmpty()) {
            val data: List<String> = advisory.split("|")
            // A single stretch whose level is 0 paints the whole line low and ignores its from and
            // to; with 7 coordinates that gives 6 "low" entries.
            if (data.size == 1 && data[0].split(",").last() == "0") {
                val stopIndex = polyline.coordinates().size - 1
                // Pads with "low" up to one level per segment (coordinates minus one); a list
                // already that long is left untouched.
                if (stopIndex > congestionData.size)
                    for (j in congestionData.size..< stopIndex) {
                        congestionData.add("low")
                    }
            } else {
                // Example: "0,3,0|3,5,10" over 7 coordinates gives low, low, low, heavy, heavy,
                // then one "low" of padding, 6 in all; any level code other than 0, 5 or 10
                // becomes "jam".
                for (stretch in data) {
                    // each stretch is "from,to,level"
                    val parts: List<String> = stretch.split(",")
                    // Fewer than three parts throws IndexOutOfBoundsException and non-integer
                    // indices throw NumberFormatException; drawRoute logs and rethrows either.
                    val datum = parts[0]
                    val stopIndex: String = parts[1]
                    val type: String = parts[2]
                    val from = datum.toInt()
                    val to = stopIndex.toInt()
                    for (j in from..< to) {
                        val level = when (type) {
                            "0" -> "low"
                            "5" -> "moderate"
                            "10" -> "heavy"
                            else -> "jam"
                        }
                        congestionData.add(level)
                    }
                }
                val stopIndex = polyline.coordinates().size - 1
                if (stopIndex > congestionData.size)
                    for (j in congestionData.size..< stopIndex) {
                        congestionData.add("low")
                    }
            }
        } else {
            // With no advisory, every segment is "low", as for a single stretch ending in '0'.
            val stopIndex = polyline.coordinates().size - 1
            for (j in 0..< stopIndex) {
                congestionData?.add("low")
            }
        }
        return routeInfoData
    }


    /**
     * expression is a color int. Layers go below "road_label_link", so that layer draws above the
     * traffic lines; the ids are recorded even when a layer with that id already existed.
     */
    private fun addTrafficLineLayer(layerId: String, sourceId: String, expression: Int, width: Float?) {
        val layer: Layer = LineLayer(layerId, sourceId)
            .withProperties(
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineWidth(width),
                PropertyFactory.lineColor(expression)
            )
        addLayerSafely(mapboxMap, layer, "road_label_link")
        layerIds.add(layerId)
        sourceIds.add(sourceId)
    }


    /* ---------------- builds features of polyline on basis of congestion ----------------*/
    private fun buildTrafficFeatures(routeInfoData: RouteInfoData): List<Feature> {
        val features: MutableList<Feature> = ArrayList()
        val polyline = routeInfoData.routes?.get(0)?.overviewPolyline!!
        // Decodes at precision 5, the same as drawRoute, so segment indices line up with the count
        // used to fill the levels.
        val lineString: LineString = LineString.fromPolyline(polyline, 5)
        return appendSegmentFeatures(routeInfoData, features, lineString)
    }

    private fun appendSegmentFeatures(routeInfoData: RouteInfoData, features: MutableList<Feature>, lineString: LineString): List<Feature> {
        for (leg in routeInfoData.routes?.get(0)?.legs!!) {
            // A leg yields features only when it has at least two levels and levels + 1 fit within
            // the coordinates, which keeps index j + 1 in range.
            if (leg.congestion != null && leg.congestion!!.size > 1) {
                for (j in 0..< leg.congestion?.size!!) {
                    if (leg.congestion?.size!! + 1 <= lineString.coordinates().size) {
                        val pts: MutableList<Point?> = ArrayList<Point?>()
                        pts.add(lineString.coordinates()[j])
                        pts.add(lineString.coordinates()[j + 1])
                        val f: Feature = Feature.fromGeometry(LineString.fromLngLats(pts))
                        f.addStringProperty(congestionKey, leg.congestion!![j])
                        features.add(f)
                    }
                }
            }
        }
        return features
    }

    /**
     * The argument is a single segment feature; setSourceFeature creates the source or replaces
     * its data.
     */
    private fun updateTrafficSource(sourceId: String, collection: Feature?) {
        mapboxMap?.getStyle { style ->
            setSourceFeature(sourceId, collection, style)
        }
    }

    /**
     * Unknown level strings fall back to the low color; a feature without the property gives null
     * and the !! throws.
     */
    private fun getColorForCongestion(feature: Feature): Int {
        val stringProperty = feature.getStringProperty(congestionKey)
        return when (stringProperty) {
                null -> null
                "moderate" -> colorByLevel["moderate"]
                "jam" -> colorByLevel["jam"]
                "low" -> colorByLevel["low"]
                "heavy" -> colorByLevel["heavy"]
                else -> colorByLevel["low"]
            }!!
    }

    private fun buildTrafficId(id: String, constant: String): String {
        // For example ("r1", "traffic-layer0") gives "r1-traffic-layer0".
        return "$id-$constant"
    }

    private fun initColors() {
        // Colors come from resources when a context exists, otherwise from fixed values; both
        // branches fill the same four keys.
        if (context != null) {
            colorByLevel["jam"] = ContextCompat.getColor(context, R.color.traffic_high)
            colorByLevel["heavy"] = ContextCompat.getColor(context, R.color.traffic_slowing)
            colorByLevel["moderate"] = ContextCompat.getColor(context, R.color.traffic_moderate)
            colorByLevel["low"] = ContextCompat.getColor(context, R.color.traffic_low)
        } else {
            colorByLevel["jam"] = Color.parseColor("#C91A3A")
            colorByLevel["heavy"] = Color.parseColor("#FF9C07")
            colorByLevel["moderate"] = Color.parseColor("#00AEEF")
            colorByLevel["low"] = Color.parseColor("#3D7AE0")
        }
    }

    private fun removeLayerAndSource(layerId: String, sourceId: String) {
        mapboxMap?.getStyle { style ->
            removeLayerAndSourceFromStyle(layerId, sourceId, style)
        }
    }

    /* ---------------- Removes every traffic layer and source drawn for the polyline id ---------------- */
    fun removeByPolylineId(polylineId: String) {
        try {
            // A matched pair is removed from both lists at index i, so sourceIds[i] stays the
            // source created with layerIds[i]. Only ids built for this polyline id are matched.
            val prefix = buildTrafficId(polylineId, layerPrefix)
            var i = 0
            // i advances only when nothing was removed, because removeAt shifts the next entry
            // into position i.
            while (i < layerIds.size) {
                val layerId = layerIds[i]
                // The remainder must be digits: for id "r", "r-traffic-layer12" matches, while
                // "r-traffic-layerX" and "r2-traffic-layer0" do not.
                if (layerId.startsWith(prefix) && layerId.removePrefix(prefix).all { it.isDigit() }) {
                    removeLayerAndSource(layerId, sourceIds[i])
                    layerIds.removeAt(i)
                    sourceIds.removeAt(i)
                } else {
                    i += 1
                }
            }
        } catch (e: Exception) {
            Log.d(logTag, e.toString())
            throw e
        }
    }

    private fun drawRoute(
        routeInfoData: RouteInfoData?,
        polylineId: String?,
        width: Float?
    ) {
        // Any null argument throws before drawing starts.
        if(routeInfoData == null || polylineId == null || width == null){
            throw Exception("RouteInfoData is null")
        }
        try {
            // A missing polyline makes lineString null, so the !! throws into the catch below.
            val lineString = routeInfoData.routes?.get(0)?.overviewPolyline?.let { LineString.fromPolyline(it, 5) }
            fillCongestionLevels(routeInfoData, lineString!!)
            val features = buildTrafficFeatures(routeInfoData)
            // Numbers the segments, so a route with 6 segments gets layers and sources 0 through
            // 5.
            var index = 0
            for (feature in features) {
                val layerId = buildTrafficId(polylineId, layerPrefix + index)
                val sourceId = buildTrafficId(polylineId, sourcePrefix + index)
                addTrafficLineLayer(layerId, sourceId, getColorForCongestion(feature), width)
                updateTrafficSource(sourceId, feature)
                index += 1
            }
        } catch (e: Exception) {
            Log.d(logTag ,e.toString())
            throw e
        }
    }

    companion object {
        private fun addLayerIfAbsent(layer: Layer, idBelowLayer: String?, style: Style) {
            // Skips the add when the id is taken, so an existing layer keeps its earlier
            // properties.
            if (style.getLayer(layer.id) == null) {
                if (idBelowLayer == null) {
                    style.addLayer(layer)
                } else {
                    style.addLayerBelow(layer, idBelowLayer)
                }
            }
        }

        private fun setSourceFeature(sourceId: String, feature: Feature?, style: Style) {
            // Before the style is fully loaded, the feature is dropped with only a log line, and
            // no source is created.
            if (style.isFullyLoaded) {
                var existingSource = style.getSourceAs<GeoJsonSource>(sourceId)
                if (existingSource == null) {
                    existingSource = GeoJsonSource(sourceId, feature)
                    style.addSource(existingSource)
                } else {
                    existingSource.setGeoJson(feature)
                }
            } else {
                Log.d("Mapbox", "Style is not fully loaded yet")
            }
        }

        private fun removeLayerAndSourceFromStyle(layerId: String, sourceId: String, style: Style) {
            // Each removal is guarded, so ids already gone from the style cause no error.
            if (style.getLayer(layerId) != null) {
                style.removeLayer(layerId)
            }
            if (style.getSource(sourceId) != null) {
                style.removeSource(sourceId)
            }
        }
    }

    fun drawTrafficPolyline(trafficPolylineOptions: OlaTrafficPolylineOptions?) {
        try {
            // Null options turn into null arguments, which drawRoute rejects with an exception
            // that is logged here and rethrown.
            drawRoute(trafficPolylineOptions?.routeInfo,trafficPolylineOptions?.polylineId,trafficPolylineOptions?.width)
        } catch (e: Exception) {
            Log.d(logTag, e.toString())
            throw e
        }
    }
}
