/*
 * Fetches food widget items through FoodWidgetApi and turns the outcome into a Resource. The
 * result is a success holding a non-empty list, a failure holding a message or error code, or null
 * when no branch set it.
 */
package yoda.rearch.core.rideservice

import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.network.ApiResponseHandler
import com.lorvinor.customer.network.ApiResult
import yoda.extensions.isNotEmptyList
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.FoodWidgetApi
import yoda.rearch.core.rideservice.api.base.ExceptionCallback
import yoda.rearch.core.rideservice.api.base.safeCall
import yoda.rearch.models.foodwidget.provider.FoodWidgetResponseItem

class OndcRepository(private val ondcApiService: FoodWidgetApi) {

    /**
     * The result is built up in the local resource variable by either the error callback or the
     * response handler and returned once safeCall finishes. Callers must treat a null return as
     * "no outcome".
     */
    suspend fun getFoodHotDeals(url: String?, postParams: Map<String, Any>?): Resource<List<FoodWidgetResponseItem>, String>? {
        var resource: Resource<List<FoodWidgetResponseItem>, String>? = null
        ondcApiService.safeCall(object : ExceptionCallback {
            override fun onError(e: Exception) {
                // Errors passed to this callback become a failure carrying only the exception
                // message, which may itself be null.
                resource = Resource.failure(e.message)
            }
        }) {
            when (val result = ApiResponseHandler.toResult(ondcApiService.getRestaurants(url, postParams)!!)) {
                is ApiResult.Success -> {
                    // A body that is not a list leaves the result unset
                    val list = result.data as? List<FoodWidgetResponseItem>
                    if (list != null) {
                        // An empty list is reported as a failure with EMPTY_RESPONSE_BODY, so a
                        // success never carries an empty list.
                        resource = if (list.isNotEmptyList()) {
                            Resource.success(list)
                        } else {
                            Resource.failure(HttpsErrorCodes.EMPTY_RESPONSE_BODY)
                        }
                    }
                }
                is ApiResult.Failure -> {
                    val errorCode = result.errorResponse
                    // When the server sent an error body, its message is preferred over the
                    // throwable's message.
                    resource = if (errorCode != null) {
                        Resource.failure(errorCode.message)
                    } else {
                        Resource.failure(result.throwable.message)
                    }
                }
            }
        }
        return resource
    }
}
