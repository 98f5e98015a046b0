/*
 * Retrofit suspend endpoint that PUTs a map of app identifiers and returns the raw Response.
 */
package yoda.rearch.external

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import yoda.rearch.core.rideservice.api.base.BaseApi
import yoda.rearch.models.BasicResponse2

interface UserApiService : BaseApi {
    @PUT("/v3/user/update_app_ids")
    suspend fun putAppIds(@Body requestBody: Map<String, Any>?): Response<BasicResponse2>
}
