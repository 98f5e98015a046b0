/*
 * Periodic WorkManager job that runs one remote-configuration sync for the stored merchant id. It
 * passes a new AppConfigSyncCallback, so the sync result reschedules or cancels this same job.
 */
package com.amazon.android.apay.commonlibrary.commonlib.arcus

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.amazon.android.apay.commonlibrary.commonlib.utils.RemoteConfigClient

class AppConfigWorker(private val appContext: Context,
                      workerParams: WorkerParameters): Worker(appContext, workerParams) {
    override fun doWork(): Result {
        return try {
            val merchantId = RemoteConfigClient.getMerchantId(appContext)
            RemoteConfigClient.createClient(appContext,
                    merchantId).sync(AppConfigSyncCallback(appContext))
            // Success means the sync was started. Any exception while creating the client or
            // starting the sync ends this run with failure, not retry.
            Result.success()
        } catch (e: Exception) {
            e.message
            Result.failure()
        }
    }
}
