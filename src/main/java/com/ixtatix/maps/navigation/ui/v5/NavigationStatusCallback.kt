package com.ixtatix.maps.navigation.ui.v5

import com.ixtatix.maps.navigation.v5.model.route.NavigationError

/**
 * Told when turn-by-turn navigation starts, or why it could not.
 */
interface NavigationStatusCallback {
    fun onNavigationStarted()
    fun onNavigationError(error: NavigationError)
}
