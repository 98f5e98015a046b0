/*
 * Fetches a chat template with query parameters and the user token header; the leading slash makes
 * Retrofit resolve the path from the host root.
 */
package yoda.rearch.core.rideservice.api

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap
import yoda.rearch.models.track.ChatTemplateResponseModel

interface ChatTemplateApi {
    @GET("/v1/chat/template")
    fun getChatTemplate(
        @QueryMap templateRequest: Map<String, String?>,
        @Header("X-USER-TOKEN") token: String?
    ): NetworkRequest<ChatTemplateResponseModel?, HttpsErrorCodes?>
}
