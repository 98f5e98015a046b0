/*
 * Configures Firebase Remote Config with a 30-minute minimum fetch interval and defaults from a
 * local XML resource, then fetches and activates values. On completion, onFetchComplete reloads
 * KycRemoteConfig and logs a success or error analytics event.
 */
@file:JvmName("RemoteConfigLoader")

package com.brasanix.ola_finance.views

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.brasanix.finance.R
import com.brasanix.ola_finance.KycRemoteConfig
import com.brasanix.ola_finance.utils.OEAnalytics

fun fetchRemoteConfig(activity: Activity) {
    val config = FirebaseRemoteConfig.getInstance()

    val settings = FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(1800L)
        .build()

    config.setConfigSettingsAsync(settings)
    config.setDefaultsAsync(R.xml.settings)

    // The listener is tied to the activity, so it is dropped once that activity stops.
    config.fetchAndActivate().addOnCompleteListener(activity) { task ->
        onFetchComplete(task)
    }
}

private fun onFetchComplete(task: Task<*>) {
    if (task.isSuccessful) {
        KycRemoteConfig.loadRemoteConfig()
        OEAnalytics.logEvent("remote_config_fetch_sucess")
    } else {
        OEAnalytics.logEvent("remote_config_fetch_error")
    }
}
