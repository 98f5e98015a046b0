/*
 * Pairs an optional point with a free-form type string.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaLatLng

class TypedLatLng(val type:String,val latLng: OlaLatLng?)
