/*
 * Converts between this library's OlaLatLng and OlaLatLngBounds models and Mapbox LatLng,
 * LatLngBounds and GeoJSON Point, keeping latitude, longitude and altitude. It also flips a layer
 * visibility string.
 */
package com.ixtatix.maps.mapslibrary.extensions

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.ixtatix.maps.mapslibrary.models.OlaLatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLngBounds

/**
 * Only the exact string "visible" becomes "none"; any other value, including "none", becomes
 * "visible".
 */
fun String.toggleVisibility() : String {

    val toVisibility = if(this == "visible") {
        "none"
    }else{
        "visible"
    }

    return toVisibility
}

fun List<OlaLatLng>.toLatLngList() : MutableList<LatLng>{
    val latLngList = mutableListOf<LatLng>()

    this.forEach{
        latLngList.add(it.toLatLng())
    }

    return latLngList
}
fun OlaLatLng.toLatLng() : LatLng{
    return LatLng(this.latitude , this.longitude , this.altitude)
}

fun OlaLatLngBounds.toLatLngBounds() : LatLngBounds {
    // Every point of the bounds is converted and added to the builder, so the result spans all of
    // them.
    return LatLngBounds.Builder()
        .includes(latLngs.toLatLngList())
        .build()
}

fun OlaLatLng.toPoint(): Point {
   // GeoJSON Point takes longitude first, so the order is reversed from the LatLng constructor
   // above.
   return Point.fromLngLat(longitude , latitude , altitude)
}

fun LatLng.toOlaLatLng() : OlaLatLng{
    return OlaLatLng(this.latitude , this.longitude , this.altitude)
}
