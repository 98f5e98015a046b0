/*
 * Builds an OkHttp client with certificate pinning for release builds, reading hosts and key
 * hashes from a keys.json classpath resource; every other build type gets null.
 */
package com.razorpay.upi.core.sdk.network.helper

import com.google.gson.Gson
import com.razorpay.upi.core.sdk.network.helper.internal.KeyConfig
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

internal object Security {
    val baseUrl: String
        get() = "https://edge.upi.example"

    fun getSSLPinnedOkHttpClient(): OkHttpClient? {
        // Callers must handle null, which means no pinned client outside release builds.
        if(BuildConfig.BUILD_TYPE != "release") {
            return null
        } else {
            val gson = Gson()
            val keysContent = this::class.java.getResource("/keys.json")?.readText()
            val keysConfig = gson.fromJson(keysContent, KeyConfig::class.java)

            val certificatePinnerBuilder = CertificatePinner.Builder()

            // Each host gets all its hashes as alternatives; a connection passes if any one pin
            // matches.
            keysConfig.hosts.forEach { host ->
                certificatePinnerBuilder.add(
                    host.path,
                    *host.hashedKeys.toTypedArray()
                )
            }

            return OkHttpClient.Builder()
                .certificatePinner(certificatePinnerBuilder.build())
                .build()
        }
    }
}
