/*
 * Runs a reallotment request through the ReallotApi service inside safeCall and turns the outcome
 * into a Resource. A thrown exception reaches the ExceptionCallback and becomes a failure through
 * toHttpsErrorCodes. A returned response is sorted by ApiResponseHandler.toResult into a success
 * or a failure.
 */
package yoda.rearch.core.rideservice

import com.lorvinor.customer.model.BasicResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.network.ApiResponseHandler
import com.lorvinor.customer.network.ApiResult
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.ReallotApi
import yoda.rearch.core.rideservice.api.base.ExceptionCallback
import yoda.rearch.core.rideservice.api.base.safeCall
import yoda.rearch.core.rideservice.api.base.toHttpsErrorCodes

class BookingRepository(private val bookingApiService: ReallotApi) {

    suspend fun bookingReAllotment(
        params: Map<String, Any>
    ): Resource<BasicResponse, HttpsErrorCodes>? {
        // This is assigned only from the callback or from the block, so if neither has assigned it
        // by the time safeCall returns, the method returns null.
        var responseResource: Resource<BasicResponse, HttpsErrorCodes>? = null
        bookingApiService.safeCall(
            exceptionCallback = object : ExceptionCallback {
                override fun onError(e: Exception) {
                    responseResource = Resource.failure(e.toHttpsErrorCodes())
                }
            }) {
            bookingApiService.reallot(params).let { response ->
                responseResource = when (val result = ApiResponseHandler.toResult(response)) {
                    is ApiResult.Success -> Resource.success(result.data as BasicResponse)
                    is ApiResult.Failure -> {
                        // If errorResponse is null, the HttpsErrorCodes is built with both header
                        // and text null.
                        Resource.failure(
                            HttpsErrorCodes(
                                result.errorResponse?.header,
                                result.errorResponse?.text,
                            )
                        )
                    }
                }
            }
        }
        return responseResource
    }

}
