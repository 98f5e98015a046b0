/*
 * Answers location permission and location service checks against the application context in the
 * given config. Both checks throw unless the config and its context are non-null.
 */
package com.ixtatix.maps.navigation.v5.navigation

import com.ixtatix.maps.mapslibrary.models.OlaMapsConfig
import com.ixtatix.maps.navigation.interfaces.PermissionChecker
import com.ixtatix.maps.navigation.v5.utils.Permissions

class PermissionCheckCallback(private val config: OlaMapsConfig?) : PermissionChecker {

    override fun isPermissionGranted(): Boolean {
        return Permissions.hasLocationPermission(config?.context!!)
    }

    override fun isLocationServiceOn(): Boolean {
        return Permissions.isLocationServiceEnabled(config?.context!!)
    }
}
