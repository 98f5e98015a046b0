/*
 * Carries a zone marker's options together with its selection and removal flags.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions

data class OlaZonePointState(val markerId: String, val options: OlaMarkerOptions.Builder?, val isSelected:Boolean, val isToBeRemoved:Boolean){}
