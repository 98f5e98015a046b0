/*
 * Retrofit declaration for GET v1/get_homepage_feedcards. Each entry in params becomes a query
 * parameter. The call is returned as a NetworkRequest parameterised by DiscoveryCardResponse and
 * HttpsErrorCodes.
 */
package yoda.rearch.core.rideservice.discovery.cards

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.GET
import retrofit2.http.QueryMap
import yoda.rearch.models.foodwidget.provider.DiscoveryCardResponse

interface FeedCardApi {

    @GET("v1/get_homepage_feedcards")
    fun getHomepageFeedCards(
            @QueryMap params: Map<String, String>
    ): NetworkRequest<DiscoveryCardResponse, HttpsErrorCodes>
}
