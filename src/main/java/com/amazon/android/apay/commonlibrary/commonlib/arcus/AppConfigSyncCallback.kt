/*
 * Acts on remote-configuration sync results by managing one unique periodic WorkManager job,
 * "AppConfigWorker", that reruns the sync. A modified configuration schedules or replaces the job
 * with the config's syncInterval as its period. A failure, or a throttle longer than the 900000 ms
 * default, cancels it. An unmodified configuration leaves the schedule as it is.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback

import java.util.concurrent.TimeUnit

class AppConfigSyncCallback(private val context: Context): ConfigurationSyncCallback {
    private val workManagerProvider = WorkManagerProvider(context)

    override fun onFailure(ex: Exception?) {
        ex?.message
        // After cancelling, no resync runs until something else schedules the job again.
        workManagerProvider.workManager.cancelUniqueWork("AppConfigWorker")
    }

    override fun onConfigurationModified(configuration: Configuration) {
        // The interval is in milliseconds and defaults to 900000 (15 minutes) when the key is
        // absent. It is null only when asJsonObject is null, and the Elvis operator below handles
        // that.
        val configRefreshPeriod: Long? = configuration.asJsonObject?.optLong("syncInterval", 900000L)
        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        // REPLACE swaps any existing schedule for the new period. The job runs only with a network
        // connection, and retries back off linearly from 10 seconds.
        workManagerProvider.workManager.enqueueUniquePeriodicWork(
                "AppConfigWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequest.Builder(AppConfigWorker::class.java,
                        configRefreshPeriod ?: 900000L, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .setBackoffCriteria(
                                BackoffPolicy.LINEAR,
                                10000L,
                                TimeUnit.MILLISECONDS)
                        .build()
        )
    }

    override fun onConfigurationUnmodified(configuration: Configuration) {
    }

    override fun onThrottle(waitPeriodMillis: Long) {
        // Throttled for longer than the default sync interval; stop existing work
        if (waitPeriodMillis > 900000L) {
            workManagerProvider.workManager.cancelUniqueWork("AppConfigWorker")
        }
    }
}
