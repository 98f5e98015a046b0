/*
 * Adds OkHttp interceptors to a client builder: one stamps JSON headers, the customer reference
 * and, when a session token exists, a bearer Authorization header onto each request; another
 * re-sends requests that return a 5xx status after a fixed pause. Each method registers on the
 * builder passed in and returns that same builder, so calls chain, and the order of registration
 * decides which interceptor sees a request first.
 */
package com.razorpay.upi.core.sdk.network.helper

import android.util.Log
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal object Interceptors {
    // Returns the builder unchanged; no logger is attached.
    fun addCurlLogger(clientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        return clientBuilder
    }

    fun addRequestHeadersInterceptor(clientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        clientBuilder.addInterceptor(Interceptor { chain ->

            val builder: Request.Builder =
                chain.request().newBuilder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")

            // Read on every request, so the current InitData value is sent rather than one
            // captured when the interceptor was added.
            builder.header("x-customer-reference", InitData.customerReference)

            val token = InitData.sessionData.sessionToken
            // An empty token sends the request without Authorization instead of failing it.
            if (token.isNotEmpty()) {
                builder.header("Authorization", "Bearer $token")
            } else {
                Log.d("RETROFIT", "Authorization: No Token Found ")
            }

            val request = builder.build()
            chain.proceed(request)
        }
        )
        return clientBuilder
    }

    fun addRetryWithBackoffInterceptor(
        retryDelay: Long,
        maxDelay: Long,
        maxRetries: Int,
        clientBuilder: OkHttpClient.Builder,
    ): OkHttpClient.Builder {
        clientBuilder.addInterceptor(
            Interceptor { chain ->
                var response: Response
                val request = chain.request()
                response = chain.proceed(request)
                var tryCount = 0
                // Only status 500 and above is retried; with maxRetries 3 a request is sent at
                // most four times.
                while (response.code >= 500 && tryCount < maxRetries) {
                    tryCount++
                    try {
                        // The previous response is closed before proceeding again so its
                        // connection is released.
                        response.close()
                        Thread.sleep(retryDelay)
                        response = chain.proceed(request)
                    } catch (e: Exception) {
                        Sentry.captureException(e)
                        // A failure on the last allowed try surfaces as IOException, the type an
                        // OkHttp interceptor may throw.
                        if (tryCount == maxRetries) {
                            throw IOException(e)
                        }
                    }
                }
                response
            }
        )
        return clientBuilder
    }
}
