/*
 * Declares the Retrofit endpoint that fetches a deeplink's details by id, returning a
 * NetworkRequest the caller must enqueue.
 */
package yoda.rearch.deeplink

import com.lorvinor.customer.model.HttpsErrorCodes
import com.ixtatix.network.NetworkRequest
import retrofit2.http.GET
import retrofit2.http.Path
import yoda.rearch.models.DeeplinkDetailsResponse

interface DeeplinkApi {

    @GET("olaconnect/olacast/deeplink/{deeplink_id}")
    fun fetchDeeplink(@Path("deeplink_id") deeplinkId: String?): NetworkRequest<DeeplinkDetailsResponse, HttpsErrorCodes>

}
