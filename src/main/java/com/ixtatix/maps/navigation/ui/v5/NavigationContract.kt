package com.ixtatix.maps.navigation.ui.v5

/**
 * What the navigation presenter asks of the map view.
 */
interface NavigationContract {
    fun resetCameraPosition()
    fun updateWayNameVisibility(isVisible: Boolean)
    fun setSummaryBehaviorHideable(isHideable: Boolean)
    fun setSummaryBehaviorState(state: Int)
    fun clearReferences()
}
