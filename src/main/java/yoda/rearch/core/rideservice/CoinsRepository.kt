/*
 * Sends coin-redemption params through CoinsRedemptionApi inside safeCall and reports the outcome
 * as a Resource that holds either a BasicResponse2 or an error message string.
 * ApiResponseHandler.handleResponse sends the response to onSuccess or onFailure. Each of these
 * sets the shared responseResource and records a redeem analytics event. An exception caught by
 * safeCall becomes a failure carrying the exception message, and no event is recorded for it.
 */
package yoda.rearch.core.rideservice

import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.network.ApiResponseHandler
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.analytics.CoinRedeemAnalytics
import yoda.rearch.core.rideservice.api.CoinsRedemptionApi
import yoda.rearch.core.rideservice.api.base.ExceptionCallback
import yoda.rearch.core.rideservice.api.base.safeCall
import yoda.rearch.models.BasicResponse2

class CoinsRepository(private val coinsApiService: CoinsRedemptionApi) {

    suspend fun coinsRedemption(
        params: Map<String, Any?>,
    ): Resource<BasicResponse2, String>? {
        // This stays null if no callback assigns it, for example when onSuccess gets a body that
        // is not a BasicResponse2.
        var responseResource: Resource<BasicResponse2, String>? = null
        coinsApiService.safeCall(
            exceptionCallback = object : ExceptionCallback {
                override fun onError(e: Exception) {
                    responseResource = Resource.failure(e.message)
                }
            }) {
            coinsApiService.updateCoinsRedemption(params).let { response ->
                ApiResponseHandler.handleResponse(response, object : ApiResponseHandler.Callback2 {
                    override fun <R : Any?> onSuccess(response: R) {
                        when (response) {
                            is BasicResponse2 -> {
                                CoinRedeemAnalytics.trackRedeemApi("success")
                                responseResource = Resource.success(response)
                            }
                        }
                    }

                    override fun <E : Any?> onFailure(t: Throwable, errorResponse: E?) {
                        // An HttpsErrorCodes body supplies the message, and any other or null body
                        // falls back to the throwable's message.
                        when (errorResponse) {
                            is HttpsErrorCodes -> {
                                responseResource = Resource.failure(errorResponse.message)
                                CoinRedeemAnalytics.trackRedeemApi("failure", errorResponse.message)
                            }

                            else -> {
                                responseResource = Resource.failure(t.message)
                                CoinRedeemAnalytics.trackRedeemApi("failure", t.message)
                            }
                        }
                    }
                })

            }
        }
        return responseResource
    }

}
