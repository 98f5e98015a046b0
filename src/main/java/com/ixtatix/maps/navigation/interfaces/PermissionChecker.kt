package com.ixtatix.maps.navigation.interfaces

/**
 * Asked before location updates are requested.
 */
interface PermissionChecker {
    fun isPermissionGranted(): Boolean
    fun isLocationServiceOn(): Boolean
}
