package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions

/**
 * Holds an unbuilt options Builder; isUpdate defaults to false.
 */
data class OlaPolygonState(
    val id: String,
    val option: OlaPolygonOptions.Builder?,
    val isUpdate: Boolean = false
){

}
