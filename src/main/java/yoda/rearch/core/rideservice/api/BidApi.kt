/*
 * Declares the Retrofit endpoints of the bidding flow: fetching bid fares, acting on a bid,
 * revising it and listing driver bids. Each call returns a NetworkRequest typed with its response
 * model, with HttpsErrorCodes as the error type, and only bidAction sends the user token header.
 */
package yoda.rearch.core.rideservice.api

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import yoda.rearch.models.BasicResponse2
import yoda.rearch.models.bidding.BidActionRequest
import yoda.rearch.models.bidding.BiddingActionResponse
import yoda.rearch.models.bidding.BiddingData
import yoda.rearch.models.bidding.DriverBids

interface BidApi {

    @POST("v1/get_bid_fares")
    fun getBidFares(@Body bidRequestParams: Map<String, @JvmSuppressWildcards Any?>): NetworkRequest<BiddingData, HttpsErrorCodes>

    @POST("v3/booking/bid_action")
    fun bidAction(@Body reqParams: BidActionRequest, @Header("X-USER-TOKEN") token: String?): NetworkRequest<BiddingActionResponse, HttpsErrorCodes>

    @POST("v3/booking/revise_bid")
    fun reviseBid(@Body reviseBidRequestParams: Map<String, @JvmSuppressWildcards Any?>): NetworkRequest<BasicResponse2, HttpsErrorCodes>

    @GET("v3/booking/get_driver_bids")
    fun getDriverBids(@QueryMap requestParams: Map<String, String?>): NetworkRequest<DriverBids, HttpsErrorCodes>
}
