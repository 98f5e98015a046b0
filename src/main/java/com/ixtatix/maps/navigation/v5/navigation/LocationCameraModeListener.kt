/*
 * Re-applies the stored location component activation options to the view whenever a location
 * camera transition ends, whether it finished or was cancelled.
 */
package com.ixtatix.maps.navigation.v5.navigation

import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.OnLocationCameraTransitionListener

class LocationCameraModeListener(
    private val view: OlaMapView,
    private val location: LocationComponentActivationOptions
) : OnLocationCameraTransitionListener {
    override fun onLocationCameraTransitionFinished(cameraMode: Int) {
        view.updateLocationActivation(location)
    }

    override fun onLocationCameraTransitionCanceled(cameraMode: Int) {
        view.updateLocationActivation(location)
    }

}
