/*
 * Extends the shared request base class for a fingerprint upload. It supplies the Call that sends
 * the payload and the worker class and tag that run it in the background. Its input Data carries
 * the key and the payload, which Gson turns into JSON. The work may only run on a connected
 * network.
 */
package com.garsatia.core.repository

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import com.google.gson.Gson
import com.garsatia.core.model.Payload
import retrofit2.Call

class GarsatiaFingerprintRequest(
    context: Context,
    private val apiKey:String,
    private val payload: Payload,
    stringOne: String,
    stringTwo: String
) :
    GarsatiaRequest(context, apiKey, payload, stringOne, stringTwo) {

    /**
     * Each read builds a new Call. It puts "token " before the key, and the source query keeps its
     * default value "android".
     */
    override val call: Call<Void>
        get() = super.endpointService.sendFingerprint("token $apiKey",payload)

    override val workerClass: Class<out ListenableWorker>
        get() = GarsatiaFingerprintWorker::class.java
    override val workerTag: String
        get() = "GarsatiaSendFingerprint"
    override val inputData: Data
        get() {
            val dataBuilder = Data.Builder()
            dataBuilder.put("Api", apiKey)
            dataBuilder.put(
                "Payload",
                Gson().toJson(payload)
            )
            return dataBuilder.build()
        }

    override val constraints: Constraints
        get() {
            val builder = Constraints.Builder()
            // CONNECTED holds the work until some network connection is available.
            builder.setRequiredNetworkType(NetworkType.CONNECTED)
            return builder.build()
        }
}
