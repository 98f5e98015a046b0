/*
 * Declares the Retrofit POST endpoint that sends a string map as the request body. The returned
 * NetworkRequest is enqueued by the repository, not run here.
 */
package yoda.rearch.marketingconsent.service

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.Body
import retrofit2.http.POST
import yoda.rearch.models.marketingconsent.model.MarketingConsentModel

interface ConsentService {

    @POST("/v4/user/update_marketing_consents")
    fun updateConsents(@Body request: Map<String, String>): NetworkRequest<MarketingConsentModel, HttpsErrorCodes>

}
