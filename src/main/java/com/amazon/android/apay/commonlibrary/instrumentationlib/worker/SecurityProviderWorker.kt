/*
 * Asks Google Play services to install or update the device's security provider, and reports
 * failure only when Play services is unavailable.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

class SecurityProviderWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private val TAG: String? = SecurityProviderWorker::class.simpleName
    }

    override fun doWork(): Result {
        try {
            // Runs synchronously on the worker thread; exceptions other than the two caught here
            // propagate out of doWork.
            ProviderInstaller.installIfNeeded(context)
        }catch (e: GooglePlayServicesRepairableException) {
            // a repairable error still ends in success
        }catch (e: GooglePlayServicesNotAvailableException){
            return Result.failure()
        }
        return Result.success()
    }
}
