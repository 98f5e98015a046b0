/*
 * Holds a polyline's id, optional options builder and animation flag.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaPolylineOptions

data class OlaPolylineState(val polylineId:String,val options: OlaPolylineOptions.Builder?,val isAnimated:Boolean = false)
