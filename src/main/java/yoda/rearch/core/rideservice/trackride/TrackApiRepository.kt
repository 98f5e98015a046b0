/*
 * Wraps four ride-service calls (cancel, dynamic cancel, trivia refresh and purchase update) so
 * that each returns a Resource instead of throwing. Every method creates a fresh reference and
 * gives it to an exception handler passed to safeCall. Trivia refresh and purchase update also
 * give it to a response callback. The two cancel methods map the response inline through
 * ApiResponseHandler.toResult. The other two hand the response to handleResponse. A null return
 * means nothing wrote to the reference.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.customer.model.BasicResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.RideCancelResponse
import com.lorvinor.customer.network.ApiResponseHandler
import com.lorvinor.customer.network.ApiResult
import retrofit2.Response
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.RideCancelApi
import yoda.rearch.core.rideservice.api.base.safeCall
import yoda.rearch.core.rideservice.api.base.withFailure
import yoda.rearch.models.track.RideEngagement
import kotlin.jvm.internal.Ref

// Each call keeps its result in a shared reference, so the error handlers and callbacks can set it.
class TrackApiRepository(private val trackApiService: RideCancelApi) {
    suspend fun cancelRide(headerParams: HashMap<String, String>, rideId: String?): Resource<RideCancelResponse, HttpsErrorCodes>? {
        // The element starts null and is set either by a branch below or by
        // CancelRideErrorHandler.
        val result = Ref.ObjectRef<Resource<RideCancelResponse, HttpsErrorCodes>>()
        trackApiService.safeCall(CancelRideErrorHandler(result)) {
            val response = trackApiService.cancelRide(headerParams, rideId)
            // Success data is cast with as, so any type other than RideCancelResponse throws
            // ClassCastException inside the safeCall block.
            when (val x = ApiResponseHandler.toResult(response)) {
                is ApiResult.Success -> result.element = Resource.success(x.data as RideCancelResponse)
                is ApiResult.Failure -> {
                    // The failure value is built from the parsed error body and the throwable.
                    val failure = x.errorResponse.withFailure(x.throwable)
                    result.element = Resource.failure(failure)
                }
            }
        }
        // This is null if no branch or handler stored a value.
        return result.element
    }


    suspend fun dynamicCancelRide(payload: Map<String, Any>, cancellationVersion: String?): Resource<RideCancelResponse, HttpsErrorCodes>? {
        val result = Ref.ObjectRef<Resource<RideCancelResponse, HttpsErrorCodes>>()
        trackApiService.safeCall(DynamicCancelRideErrorHandler(result)) {
            // This follows the same flow as cancelRide, but against cancelRideV4 with a map
            // payload and a version string.
            val response = trackApiService.cancelRideV4(payload, cancellationVersion)
            when (val x = ApiResponseHandler.toResult(response)) {
                is ApiResult.Success -> result.element = Resource.success(x.data as RideCancelResponse)
                is ApiResult.Failure -> {
                    val failure = x.errorResponse.withFailure(x.throwable)
                    result.element = Resource.failure(failure)
                }
            }
        }
        return result.element
    }

    suspend fun triviaRefresh(apiParams: Map<String, Any>): Resource<RideEngagement, HttpsErrorCodes>? {
        val result = Ref.ObjectRef<Resource<RideEngagement, HttpsErrorCodes>>()
        trackApiService.safeCall(TriviaRefreshErrorHandler(result)) {
            val response = trackApiService.refreshTrivia(apiParams)
            // The cast lets handleResponse take the response, and TriviaRefreshCallback then
            // stores either success or failure in result.
            ApiResponseHandler.handleResponse(response as Response<*>, TriviaRefreshCallback(result))
        }
        return result.element
    }

    suspend fun updatePurchase(updatePurchaseParams: Map<String, Any>): Resource<BasicResponse, HttpsErrorCodes>? {
        val result = Ref.ObjectRef<Resource<BasicResponse, HttpsErrorCodes>>()
        trackApiService.safeCall(UpdatePurchaseErrorHandler(result)) {
            val response = trackApiService.updatePurchase(updatePurchaseParams)
            // UpdatePurchaseCallback stores the outcome, the same way as in triviaRefresh.
            ApiResponseHandler.handleResponse(response as Response<*>, UpdatePurchaseCallback(result))
        }
        return result.element
    }
}
