/*
 * Triggers a booking reallot by GET, with each query map value turned into a string by Retrofit.
 */
package yoda.rearch.core.rideservice.api

import com.lorvinor.customer.model.BasicResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap
import yoda.rearch.core.rideservice.api.base.BaseApi

interface ReallotApi : BaseApi {
    @GET("v3/booking/reallot")
    suspend fun reallot(@QueryMap requestParams: Map<String, @JvmSuppressWildcards Any>?): Response<BasicResponse>
}
