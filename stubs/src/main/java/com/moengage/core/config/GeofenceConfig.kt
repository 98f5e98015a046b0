// Stand-in for GeofenceConfig of the MoEngage SDK: whether MoEngage geofences are on, and whether they
// run in the background.
package com.moengage.core.config

class GeofenceConfig @JvmOverloads constructor(
    val isGeofenceEnabled: Boolean,
    val isBackgroundSyncEnabled: Boolean = false
)
