/*
 * Uploads the stored event files of one event type in the background. doWork lists the files and
 * picks those ready for upload, renaming active .tmp files to .log. It puts a device and client
 * JSON header in front of each file's content, encrypts the result and posts it to the metric or
 * crash endpoint. A file is deleted only after a 2xx or 4xx reply; any other reply, a null status
 * or an exception keeps it for a later run. The worker reports success whatever happened to the
 * individual files.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.worker

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.android.apay.commonlibrary.instrumentationlib.clients.HttpsClient
import com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor.Encryptor
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileRotator
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.FileWriter
import org.json.JSONObject
import java.sql.Timestamp

class EventsPublisherWorker(private val context: Context, private val workerParams: WorkerParameters) : Worker(context, workerParams){
    private val httpsClient = HttpsClient()
    private val fileWriter = FileWriter(context)
    /**
     * A missing input key yields the text "null" here, not a Kotlin null; the same holds for
     * eventType.
     */
    private var clientId : String = workerParams.inputData.getString("clientId").toString()
    private val encryptor = Encryptor(clientId)
    private val eventType = workerParams.inputData.getString("event").toString()

    override fun doWork(): Result {
        for(f in fileWriter.listFiles(eventType!!)) {
            try {
                // Each file has its own try, so one failing file does not stop the rest of the
                // loop.
                if(isReadyToPublish(f)) {
                    val completeFileName: String = when {
                        f.endsWith(".log") -> f
                        f.endsWith(".tmp") -> LogFileRotator.renameToLog(fileWriter, f, eventType)
                        else -> f
                    }
                    val jsonBody = StringBuilder().apply {
                        append(buildPayload(workerParams))
                        append("\n")
                        append(fileWriter.readFile(completeFileName, eventType))
                    }.toString()
                    val encryptedBody = encryptor.encrypt(jsonBody)
                    val requestBody = buildRequestBody(encryptedBody)
                    // The setting backend.url points the events service at the stand-in backend.
                    val eventsBase = System.getProperty("backend.url", "").ifEmpty { "https://sdk-events.example/" }
                    // Any event type other than MetricEvent is sent to the crash endpoint.
                    val endpointUrl = if(eventType == "MetricEvent") eventsBase + "v3/sdk/metric-events"
                        else eventsBase + "v3/sdk/crash-events"
                    val HttpStatusCode = httpsClient.post(
                        endpoint = endpointUrl,
                        fileName = completeFileName,
                        requestBody = requestBody
                    )
                    // 2xx and 4xx answers are final, so the file is no longer kept
                    if(HttpStatusCode != null && (HttpStatusCode / 100 == 2 || HttpStatusCode / 100 == 4)) {
                        // Integer division picks the status class: 404 / 100 = 4 deletes the file,
                        // while 503 / 100 = 5 keeps it for a later run.
                        fileWriter.deleteFile(completeFileName, eventType)
                    }
                    // pause between uploads
                    Thread.sleep(1000)
                }
            } catch (e: Exception) {
                e.toString()
                e.cause.toString()
            }
        }
        // Only the client's most recent connection is closed, once every file has been processed.
        httpsClient.connection?.disconnect()
        return Result.success()
    }

    private fun buildPayload(workerParams: WorkerParameters): String {
        val jsonObject = JSONObject()
        jsonObject.apply {
            // org.json removes a key that is put with a null value, so the header carries no
            // sessionId.
            put("sessionId", null)
            put("appId", context.packageName)
            put("brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("buildId", Build.ID)
            put("clientId", clientId)
            put("clientSdkVersion", workerParams.inputData.getString("clientSdkVersion"))
            put("clientSdkName", workerParams.inputData.getString("clientSdkName"))
            put("clientAdditionalMetadata", workerParams.inputData.getString("clientAdditionalMetadata"))
            put("instrumentationSdkVersion", "L.1.0.0")
            // The version name of a fixed other app package, or the marker text when that package
            // is not installed.
            put("mshopVersion",
                try {
                    context.packageManager.getPackageInfo(
                        "in.amazon.mShop.android.shopping",
                        0)
                        .versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    "mshopNotInstalled"
                }
            )
            put("product", Build.PRODUCT)
            put("releaseVersion", Build.VERSION.RELEASE)
            put("sdkVersion", Build.VERSION.SDK_INT)
        }
        return jsonObject.toString()
    }

    private fun buildRequestBody(encryptedFields: Map<String, String?>): String {
        val requestBody = StringBuilder().apply {
            // Writes four newline-terminated lines in a fixed order; a key missing from the map is
            // written as the text "null".
            append("${encryptedFields["iv"]}\n")
            append("${encryptedFields["encryptedSessionKey"]}\n")
            append("${encryptedFields["encryptedData"]}\n")
            append("${encryptedFields["clientId"]}\n")
        }.toString()
        return requestBody
    }

    private fun isReadyToPublish(fileName: String): Boolean {
        val ts = Timestamp(System.currentTimeMillis())
        val currentTimeMs: Long = ts.time
        val creationTimeMs = fileWriter.getCreationTime(fileName, eventType)
        // .log files are always ready; other files wait until more than 240000 ms (four minutes)
        // have passed since creation, so a .tmp file created 100 s ago is skipped.
        return fileName.endsWith(".log") || currentTimeMs - creationTimeMs > 240000
    }
}
