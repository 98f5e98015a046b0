/*
 * After a camera ease finishes, recenters the view when asked to, or when navigating before any
 * overview padding was applied.
 */
package com.ixtatix.maps.navigation.v5.navigation

import com.mapbox.mapboxsdk.maps.MapboxMap

class RecenterCallback(private val recenterNavigation: Boolean, private val view: OlaMapView) :
    MapboxMap.CancelableCallback {
    override fun onCancel() {}
    override fun onFinish() {
        if (recenterNavigation || !view.isPaddingApplied && view.isNavigating) {
            view.recenterCamera()
        }
    }

}
