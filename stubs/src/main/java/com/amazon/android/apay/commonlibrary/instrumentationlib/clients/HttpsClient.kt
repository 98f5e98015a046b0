// Stand-in for HttpsClient of the Amazon Pay instrumentation library: posts one sealed event file to
// the events endpoint it is given and answers the HTTP status, or null when no answer came.
package com.amazon.android.apay.commonlibrary.instrumentationlib.clients

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpsClient {
    /** The connection of the last post, which the caller closes when it is done. */
    var connection: HttpURLConnection? = null
        private set

    fun post(endpoint: String, fileName: String, requestBody: String): Int? = try {
        connection?.disconnect()
        val c = URL(endpoint).openConnection() as HttpURLConnection
        connection = c
        c.requestMethod = "POST"
        c.doOutput = true
        c.connectTimeout = 15000
        c.readTimeout = 15000
        c.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
        c.outputStream.use { it.write(requestBody.toByteArray()) }
        c.responseCode
    } catch (e: IOException) {
        Log.w("HttpsClient", "Upload of $fileName failed: $e")
        null
    }
}
