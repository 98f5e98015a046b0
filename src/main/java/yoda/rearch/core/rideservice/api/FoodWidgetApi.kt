/*
 * Posts a provider location map as JSON to list restaurants, with tags as an optional query
 * parameter that Retrofit leaves out when null.
 */
package yoda.rearch.core.rideservice.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import yoda.rearch.core.rideservice.api.base.BaseApi
import yoda.rearch.models.foodwidget.provider.FoodWidgetResponseItem

/**
 * API interface for food provider widget operations.
 */
interface FoodWidgetApi : BaseApi {
    /**
     * Both the returned list and each of its items may be null.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/provider/restaurants")
    suspend fun getRestaurants(
        @Query("tags") tags: String?,
        @Body providerLocation: Map<String, @JvmSuppressWildcards Any?>?
    ): Response<List<FoodWidgetResponseItem?>?>?
}
