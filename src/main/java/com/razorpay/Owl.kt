/*
 * Sends one POST per call on its own thread, with the caller's headers and a UTF-8 body, and
 * reports the outcome through Callback. Any status the server returns, 4xx and 5xx included, goes
 * to onResponse with the body read whole as text. onError gets only an exchange that threw, such
 * as a failed connect or a timeout.
 */
package com.razorpay

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

/**
 * The checkout's small HTTP client: sends a request off the main thread and answers on the main
 * thread, with the status and JSON body of a response, or the failure when none arrived.
 */
object Owl {

    interface Callback {
        fun onResponse(owlResponse: OwlResponse)
        fun onError(owlFailureResponse: OwlFailureResponse)
    }

    fun post(url: String, body: String, headers: Map<String, String>, callback: Callback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.doOutput = true
                for ((name, value) in headers) connection.setRequestProperty(name, value)
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                // A 404 with a JSON body still reaches onResponse with that JSON; a null error
                // stream gives an empty body.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole stream as one token.
                val text = if (stream == null) "" else Scanner(stream, "UTF-8").useDelimiter("\\A").let { if (it.hasNext()) it.next() else "" }
                connection.disconnect()
                val response = OwlResponse(code, text)
                main.post { callback.onResponse(response) }
            } catch (e: Exception) {
                val failure = OwlFailureResponse(e.message)
                main.post { callback.onError(failure) }
            } finally {
                connection?.disconnect()
            }
        }.start()
    }
}
