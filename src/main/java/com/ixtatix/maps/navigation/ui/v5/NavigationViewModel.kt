package com.ixtatix.maps.navigation.ui.v5

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ixtatix.maps.navigation.interfaces.NavigationLocationChangeListener
import com.ixtatix.maps.navigation.v5.navigation.NavigationEngine
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point

/**
 * The navigation state of a map view, scoped to its activity so that it outlives a configuration
 * change: the engine, the active route, the destination and the voice setting.
 */
class NavigationViewModel(application: Application) : AndroidViewModel(application) {
    private var navigation: NavigationEngine? = null
    private var eventDispatcher: NavigationViewEventDispatcher? = null
    private var activeRoute: DirectionsRoute? = null
    private var voiceEnabled = true

    val destination = MutableLiveData<Point>()

    /**
     * Height of the map view when first laid out; 0 until then.
     */
    var initialMapHeight: Int = 0

    /**
     * Makes the engine, once.
     */
    fun initialize() {
        if (navigation == null) {
            navigation = NavigationEngine()
        }
    }

    fun initializeEventDispatcher(dispatcher: NavigationViewEventDispatcher) {
        eventDispatcher = dispatcher
    }

    fun retrieveNavigation(): NavigationEngine? = navigation

    fun setLocationChangeListener(listener: NavigationLocationChangeListener?) {
        navigation?.setLocationChangeListener(listener)
    }

    /**
     * A null route stops following the previous one.
     */
    fun setActiveRoute(route: DirectionsRoute?) {
        activeRoute = route
        if (route == null) {
            navigation?.stopNavigation()
        }
    }

    fun getActiveRoute(): DirectionsRoute? = activeRoute

    /**
     * Follows the new route from now on.
     */
    fun updateRoute(route: DirectionsRoute) {
        activeRoute = route
        navigation?.startNavigation(route)
        eventDispatcher?.onNavigationStarted()
    }

    fun setVoiceEnabled(enabled: Boolean) {
        voiceEnabled = enabled
    }

    fun isVoiceEnabled(): Boolean = voiceEnabled

    /**
     * On a configuration change the state is kept; otherwise navigation stops.
     */
    fun onDestroy(isChangingConfigurations: Boolean) {
        if (!isChangingConfigurations) {
            navigation?.stopNavigation()
            navigation = null
            eventDispatcher = null
            activeRoute = null
        }
    }

    override fun onCleared() {
        onDestroy(false)
    }
}
