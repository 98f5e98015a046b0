/*
 * Holds a polygon's id, optional options builder and update flag.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions

data class OlaPolygonState(
    val polygonId: String,
    val options: OlaPolygonOptions.Builder?,
    val isUpdate: Boolean = false
){

}
