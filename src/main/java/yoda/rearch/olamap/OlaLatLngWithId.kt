/*
 * Pairs an identified map point with optional snippet label options.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaLatLng

data class OlaLatLngWithId(val id:String, val latLng: OlaLatLng, val snippetOptions: OlaSnippetOptions?)
