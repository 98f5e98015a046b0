/*
 * Declares the Retrofit HTTP API for three POST endpoints and exposes one shared, lazily built
 * implementation. Gson conversion turns the bodies into JSON. Each method takes the Authorization
 * header value as given and returns a Call, which the caller must execute or enqueue.
 */
package com.garsatia.core.repository

import androidx.annotation.Keep
import com.garsatia.core.model.MobileReportRequest
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface EndpointService {
    @Keep
    companion object {
        /**
         * Read only on the first access to endpointService, so changing it afterwards has no
         * effect on the instance already built.
         */
        var baseUrl = "https://live.service.example/v2/"

        val endpointService: EndpointService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit.create(EndpointService::class.java)
        }
    }

    @Headers("Content-Type: application/json;charset=UTF-8", "Accept: application/json;charset=UTF-8")
    @POST("click")
    fun doData(@Header("Authorization") apiKey: String?, @Body payload: Any? = null): Call<Void?>?

    @POST("fingerprint")
    fun sendFingerprint(@Header("Authorization") apiKey: String, @Body payload: Any? = null, @Query("source") source: String = "android"): Call<Void?>?

    @POST("mobilereport")
    fun sendMobileReport(@Header("Authorization") apiKey: String?, @Body playload: MobileReportRequest): Call<Void?>
}
