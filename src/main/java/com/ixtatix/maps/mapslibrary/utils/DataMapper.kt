/*
 * Converts coordinate lists into Mapbox GeoJSON Points, always passing longitude first as
 * Point.fromLngLat expects. toNestedPoints wraps every point into one inner list, the
 * List<List<Point>> shape that Polygon.fromLngLats accepts; the other two return a flat list from
 * OlaLatLng or Mapbox LatLng input.
 */
package com.ixtatix.maps.mapslibrary.utils

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLng

class DataMapper {


    fun toNestedPoints(
        points: ArrayList<OlaLatLng>,
    ): List<List<Point>> {
        val nestedList = ArrayList<List<Point>>()
        val innerList = ArrayList<Point>()

        points.forEach {
            val point = Point.fromLngLat(it.longitude, it.latitude)
            innerList.add(point)
        }

        // Always exactly one inner list, even for empty input, which yields [[]] rather than [].
        nestedList.add(innerList)
        return nestedList
    }

    fun toPointsFromLatLng(
        points: ArrayList<LatLng>,
    ): List<Point> {
        val innerList = ArrayList<Point>()
        points.forEach {
            val point = Point.fromLngLat(it.longitude, it.latitude)
            innerList.add(point)
        }

        return innerList
    }

    fun toPoints(
        points: ArrayList<OlaLatLng>,
    ): List<Point> {

        val innerList = ArrayList<Point>()
        points.forEach {
            val point = Point.fromLngLat(it.longitude, it.latitude)
            innerList.add(point)
        }
        return innerList
    }
}
