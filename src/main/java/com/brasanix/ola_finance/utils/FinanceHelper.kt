package com.brasanix.ola_finance.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

/**
 * [StateHelper] over the platform location services: when they are off, the location settings
 * open so the user can turn them on.
 */
class FinanceHelper : StateHelper {

    override fun requestLocation(activity: Activity, listener: StateHelper.Listener) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val enabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        if (!enabled) {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        listener.onLocationStateChanged(enabled)
    }
}
