package com.brasanix.ola_finance.utils

import android.app.Activity

/**
 * Asks for the device location (location services on) and tells the [Listener] whether it is
 * available.
 */
interface StateHelper {

    interface Listener {
        /** Location services are on ([enabled]) or off after a request. */
        fun onLocationStateChanged(enabled: Boolean) {}
    }

    fun requestLocation(activity: Activity, listener: Listener)
}
