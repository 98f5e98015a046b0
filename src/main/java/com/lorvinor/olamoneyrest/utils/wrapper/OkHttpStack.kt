/*
 * Makes Volley's HurlStack open each URL through an ObsoleteUrlFactory, built lazily around the
 * given OkHttpClient, so requests travel over OkHttp.
 */
package com.lorvinor.olamoneyrest.utils.wrapper

import com.android.volley.toolbox.HurlStack
import okhttp3.OkHttpClient
import java.net.HttpURLConnection
import java.net.URL

class OkHttpStack(private val okHttpClient: OkHttpClient) : HurlStack() {
        private val urlFactory by lazy { ObsoleteUrlFactory(okHttpClient) }

        override fun createConnection(url: URL): HttpURLConnection {
            return urlFactory.open(url)
        }
    }
