/*
 * Builds a one-time WorkManager request for a given worker class. The request runs only while a
 * network connection is available, and it carries the event name plus the client id, SDK name, SDK
 * version and metadata from ClientSdkData as input data. The builder comes back unbuilt, so
 * callers can add more settings and must build and enqueue it themselves.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.publisher

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData

class WorkRequestFactory(private val clientSdkData: ClientSdkData){
    private val workManager = WorkManager.getInstance(clientSdkData.context)

    fun createEventRequest(workerClass : Class<out Worker?>, event : String) : OneTimeWorkRequest.Builder {
        return OneTimeWorkRequest.Builder(workerClass)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build())
            .setInputData(
                Data.Builder()
                    .putString("event", event)
                    .putString("clientId", clientSdkData.clientId)
                    .putString("clientSdkName", clientSdkData.appName)
                    .putString("clientSdkVersion", clientSdkData.appVersion)
                    .putString("clientAdditionalMetadata", clientSdkData.appMetadata)
                    .build())
    }
}
