/*
 * A process-wide scheduler, obtained through its SingletonHolder companion. It creates a random
 * session id and, when first built, enqueues SecurityProviderWorker as unique work.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import com.amazon.android.apay.commonlibrary.instrumentationlib.worker.SecurityProviderWorker
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import java.util.UUID

class SessionWorkerScheduler(clientSdkData: ClientSdkData) {

    companion object : SingletonHolder<SessionWorkerScheduler, ClientSdkData>(::SessionWorkerScheduler)

    val sessionId = UUID.randomUUID().toString()
    private val workManager = WorkManager.getInstance(clientSdkData.context)

    init {
        enqueueWorker(SecurityProviderWorker::class.java)
    }

    private fun enqueueWorker(workerClass : Class<out Worker?>) {
        val updateTlsServiceWorker = OneTimeWorkRequest.Builder(workerClass)
            .build()
        // REPLACE under this fixed name cancels any still-pending earlier run, so each new
        // instance leaves one security provider job queued.
        workManager.enqueueUniqueWork("GooglePlayServicesSecurityProviderWorker",
            ExistingWorkPolicy.REPLACE,
            updateTlsServiceWorker)
    }
}
