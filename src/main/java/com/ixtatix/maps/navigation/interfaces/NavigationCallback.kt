/*
 * Callback for five navigation events; only onError carries data, a message string.
 */
package com.ixtatix.maps.navigation.interfaces

interface NavigationCallback {
    fun onNavigationStarted()
    fun onNavigationStopped()
    fun onRouteComplete()
    fun onArrival()
    fun onError(error: String)

}
