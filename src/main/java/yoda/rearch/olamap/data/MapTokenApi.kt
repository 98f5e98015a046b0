/*
 * Retrofit declaration of the suspend GET call that returns a map JWT.
 */
package yoda.rearch.olamap.data

import retrofit2.Response
import retrofit2.http.GET

internal interface MapTokenApi {
    @GET("v4/user/get_jwt_token?issuer=OLA_MAPS" )
    suspend fun getMapJWTToken() : Response<MapTokenResponse>
}
