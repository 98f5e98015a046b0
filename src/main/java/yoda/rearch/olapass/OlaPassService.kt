package yoda.rearch.olapass

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import yoda.rearch.models.pass.PassDetails

/** The pass page's calls: its details for the rider's city, buying or renewing the pass, cancelling its renewal. */
interface OlaPassService {
    @GET("v1/ola_pass/pass_details")
    fun passDetails(@QueryMap params: Map<String, String>): NetworkRequest<PassDetails, HttpsErrorCodes>

    @POST("v1/ola_pass/purchase")
    fun purchase(@Body params: Map<String, String>): NetworkRequest<PassPurchaseResponse, HttpsErrorCodes>

    @POST("v1/ola_pass/cancel_subscription")
    fun cancelSubscription(@Body params: Map<String, String>): NetworkRequest<PassPurchaseResponse, HttpsErrorCodes>
}

/**
 * The answer to a purchase: SUCCESS once paid, PAYMENT_PENDING with the page the rider pays on, LOW_BALANCE when the
 * wallet must be topped up first, FAILURE otherwise (with the server's text).
 */
class PassPurchaseResponse {
    var status: String? = null
    @com.google.gson.annotations.SerializedName("request_id")
    var requestId: String? = null
    @com.google.gson.annotations.SerializedName("payment_url")
    var paymentUrl: String? = null
    var header: String? = null
    var text: String? = null
}
