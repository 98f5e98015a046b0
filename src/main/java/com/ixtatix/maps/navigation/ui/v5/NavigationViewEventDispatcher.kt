package com.ixtatix.maps.navigation.ui.v5

import com.ixtatix.maps.navigation.interfaces.NavigationLocationChangeListener
import com.ixtatix.maps.navigation.v5.navigation.NavigationEngine

/**
 * Passes navigation events from the view model to the listeners the host registered.
 */
class NavigationViewEventDispatcher {
    private var navigationStatusCallback: NavigationStatusCallback? = null
    private var locationChangeListener: NavigationLocationChangeListener? = null

    fun setNavigationStatusCallback(callback: NavigationStatusCallback?) {
        navigationStatusCallback = callback
    }

    fun setLocationChangeListener(listener: NavigationLocationChangeListener?) {
        locationChangeListener = listener
    }

    fun onNavigationStarted() {
        navigationStatusCallback?.onNavigationStarted()
    }

    fun onLocationChanged(location: android.location.Location) {
        locationChangeListener?.onLocationChanged(location)
    }

    /**
     * Drops the listeners, and detaches the engine's location listener if one is given.
     */
    fun onDestroy(navigation: NavigationEngine?) {
        navigation?.setLocationChangeListener(null)
        navigationStatusCallback = null
        locationChangeListener = null
    }
}
