package yoda.rearch.olamap

import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLng

/**
 * Null stays null here, unlike toOlaLatLng, and altitude is dropped in this direction.
 */
fun OlaLatLng?.toGoogleLatLng():LatLng? {
    return if(this != null){
        LatLng(latitude,longitude)
    } else null
}

// A null position falls back to a fixed default location.
fun LatLng?.toOlaLatLng(): OlaLatLng {
    return OlaLatLng(latitude = this?.latitude ?: 13.435107 , longitude = this?.longitude ?: 77.5646793, altitude = 0.0)
}

/**
 * The same conversion as toGoogleLatLng, under the name the pickup review screen calls.
 */
fun OlaLatLng?.toLatLng(): LatLng? {
    return toGoogleLatLng()
}
