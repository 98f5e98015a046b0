/*
 * Covers ride-cancel calls: a GET cancel with query parameters, a POST v4 cancel with a body, a
 * purchase update and a trivia refresh, all suspend functions returning a Retrofit Response. Both
 * cancel paths start with a slash, so they resolve from the host root, unlike the other two, which
 * resolve under the base URL path.
 */
package yoda.rearch.core.rideservice.api

import com.lorvinor.customer.model.BasicResponse
import com.lorvinor.customer.model.RideCancelResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import yoda.rearch.core.rideservice.api.base.BaseApi
import yoda.rearch.models.track.RideEngagement

interface RideCancelApi : BaseApi {
    /**
     * Cancels an existing ride.
     * @param requestBody cancellation parameters
     * @param authToken user authentication token
     * @return Response containing RideCancelResponse
     */
    @GET("/v3/booking/cancel")
    suspend fun cancelRide(
        @QueryMap requestBody: Map<String, @JvmSuppressWildcards Any>?,
        @Header(value = "X-User-Token") authToken: String?,
    ): Response<RideCancelResponse?>


    @POST("v4/payment/update_purchase")
    suspend fun updatePurchase(@Body purchaseParams: Map<String, @JvmSuppressWildcards Any>?): Response<BasicResponse>


    /**
     * Sends the same token header as cancelRide, but carries its parameters in the request body.
     */
    @POST("/v4/booking/cancel")
    suspend fun cancelRideV4(@Body requestBody: Map<String, @JvmSuppressWildcards Any>?, @Header(value = "X-User-Token") accessToken: String?): Response<RideCancelResponse>

    @POST("v1/trivia/refresh")
    suspend fun refreshTrivia(@Body refreshTripParams: Map<String, @JvmSuppressWildcards Any>?): Response<RideEngagement?>
}
