/*
 * Sends a GET request for a URL asynchronously on one shared OkHttp client, with Firebase
 * Performance tracing the call.
 */
package com.lorvinor.customer.app

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request

object HttpCallDispatcher {
    /**
     * Created on the first enqueue by invoking HttpClientFactory.
     */
    private val client by lazy(HttpClientFactory)

    fun enqueue(url: HttpUrl, callback: Callback) {
        val request = Request.Builder()
                .url(url)
                .build()

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback)
    }
}
