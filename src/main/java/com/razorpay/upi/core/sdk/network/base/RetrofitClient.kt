/*
 * Builds two shared Retrofit clients on the same base URL with Gson conversion, each created once
 * on first access through Kotlin's synchronized lazy delegate. Both register request headers first
 * and the curl logger last. The second client also puts a retry-with-backoff step between them and
 * sets a write timeout.
 */
package com.razorpay.upi.core.sdk.network.base

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.network.helper.Interceptors
import com.razorpay.upi.core.sdk.network.helper.Security
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {

    /**
     * Provides a lazy-loaded instance of [Retrofit]
     */
    val instance: Retrofit by lazy {
        // Only read and connect timeouts are set here, so the write timeout stays at OkHttp's
        // default.
        Retrofit.Builder()
            .baseUrl(Security.baseUrl)
            .client(
                OkHttpClient.Builder()
                    .readTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .connectTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .apply {
                        // The helpers are called in this order on the same builder; interceptors
                        // of one kind run in the order they are added, so headers are attached
                        // before logging.
                        Interceptors.addRequestHeadersInterceptor(this)
                        Interceptors.addCurlLogger(this)
                    }.build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Provides a lazy-loaded instance of [Retrofit] with a retry-with-backoff interceptor
     */
    val instanceRetryWithBackoff: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Security.baseUrl)
            .client(
                OkHttpClient.Builder()
                    .readTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .connectTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(Config.NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .apply {
                        Interceptors.addRequestHeadersInterceptor(this)
                        // Takes the base retry delay, the delay cap and the retry limit from
                        // Config.
                        Interceptors.addRetryWithBackoffInterceptor(
                            Config.NETWORK_RETRY_DELAY_MS,
                            Config.NETWORK_MAX_DELAY_MS,
                            Config.NETWORK_MAX_RETRY,
                            this,
                        )
                        Interceptors.addCurlLogger(this)
                    }.build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
