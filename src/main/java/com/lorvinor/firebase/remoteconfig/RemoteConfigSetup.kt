/*
 * Builds the Firebase Remote Config instance for the app: it sets a 10 second minimum fetch
 * interval, loads in-app defaults from a resource, then starts a fetch-and-activate. The instance
 * is returned right away, before the fetch finishes, so early reads see defaults or earlier
 * activated values.
 */
package com.lorvinor.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.lorvinor.firebase.ConfigProvider
import com.lorvinor.firebase.FirebaseResourceIds
import java.util.concurrent.TimeUnit

class RemoteConfigSetup(context: Context) : ConfigProvider {

    override fun create(): FirebaseRemoteConfig {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            setMinimumFetchIntervalInSeconds(TimeUnit.SECONDS.toSeconds(10L))
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(FirebaseResourceIds.resourceId)
        // The fetch runs asynchronously; fetched values only replace the defaults once activation
        // completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            onFetchComplete(task)
        }
        return remoteConfig
    }

    private fun onFetchComplete(task: Task<*>) {
        if (task.isSuccessful) return else return
    }
}
