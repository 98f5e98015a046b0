/*
 * Retrofit interface whose single call GETs the medium-priority event configuration.
 */
package com.lorvinor.connect.event.config

import retrofit2.Call
import retrofit2.http.GET

interface MediumPriorityConfigApi {
    @GET("/events/getConfig")
    fun getConfig(): Call<MediumPriorityConfigData>
}
