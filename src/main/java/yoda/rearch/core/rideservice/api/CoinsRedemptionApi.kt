package yoda.rearch.core.rideservice.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import yoda.rearch.core.rideservice.api.base.BaseApi
import yoda.rearch.models.BasicResponse2

/**
 * API interface for coins redemption operations.
 */
interface CoinsRedemptionApi : BaseApi {
    /**
     * Updates coin redemption status.
     * @param requestBody The request body
     * @return Response containing the basic response model
     */
    @PUT("v3/booking/coins_redemption")
    suspend fun updateCoinsRedemption(@Body requestBody: Map<String, @JvmSuppressWildcards Any?>?): Response<BasicResponse2>
}
