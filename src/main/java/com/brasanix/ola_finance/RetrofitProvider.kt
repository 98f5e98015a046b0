/*
 * Lazily builds one shared Retrofit instance rooted at the Aadhaar base URL, with a Gson converter
 * and 40-second connect, read and write timeouts, for creating services such as OfflineKycApi.
 */
package com.brasanix.ola_finance

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {

    private var retrofit: Retrofit? = null

    fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            // The base URL is read only on this first build, so later Remote Config reloads don't
            // change it.
            retrofit = Retrofit.Builder()
                .baseUrl(KycRemoteConfig.getAdhaarBaseUrl())
                .client(
                    OkHttpClient().newBuilder()
                        .connectTimeout(
                            40,
                            TimeUnit.SECONDS
                        )
                        .readTimeout(40, TimeUnit.SECONDS)
                        .writeTimeout(40, TimeUnit.SECONDS)
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create()) // Add converter for JSON
                .build()
        }
        return retrofit!!
    }
}
