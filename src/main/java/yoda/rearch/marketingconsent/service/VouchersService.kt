/*
 * Declares the Retrofit GET endpoint for vouchers. Each map entry becomes a query parameter, and
 * the token goes in the X-USER-TOKEN header, which Retrofit leaves out when it is null.
 */
package yoda.rearch.marketingconsent.service

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap
import yoda.rearch.models.marketingconsent.model.VouchersModel

interface VouchersService {

    @GET("/v4/user/all_vouchers")
    fun getVouchers(@QueryMap request: Map<String, String>, @Header("X-USER-TOKEN") token: String?): NetworkRequest<VouchersModel, HttpsErrorCodes>

}
