/*
 * Retrofit declarations for the two email-verification calls. Both return a nullable
 * NetworkRequest typed with HttpsErrorCodes for errors, so callers must null-check before
 * enqueueing.
 */
package yoda.rearch.emailVerification

import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LoginResponse
import com.ixtatix.network.NetworkRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import yoda.rearch.models.emailverification.TriggerEmailResponse
import java.util.HashMap

interface EmailVerificationApi {
    /**
     * Sends params as the request body. The status call below sends its params as URL query
     * parameters instead.
     */
    @POST("v4/user/trigger_email")
    fun triggerEmail(@Body params: HashMap<String, String>)
            : NetworkRequest<TriggerEmailResponse, HttpsErrorCodes>?

    @GET("v4/user/get_email_verification_status")
    fun getVerificationStatus(@QueryMap params: HashMap<String, String>)
            : NetworkRequest<LoginResponse, HttpsErrorCodes>?
}
