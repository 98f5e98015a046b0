/*
 * Fetches deeplink details through DeeplinkApi and publishes the outcome on a single LiveData.
 * fetchDetails enqueues the call, and DetailsCallback logs the result to analytics before writing
 * a success or failure resource into that LiveData. Observers must therefore get it through
 * getDetailsLiveData.
 */
package yoda.rearch.deeplink

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ixtatix.network.ResponseCallback
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Resource as ApiResponse
import yoda.rearch.models.DeeplinkDetailsResponse

class DeeplinkRepository(private val apiService: DeeplinkApi) {

    private var cachedDetails: MutableLiveData<ApiResponse<DeeplinkDetailsResponse, HttpsErrorCodes>>? = null

    /**
     * Creates the LiveData lazily on the first call, and every later call, including the ones from
     * the callback, returns that same instance.
     */
    fun getDetailsLiveData(): MutableLiveData<ApiResponse<DeeplinkDetailsResponse, HttpsErrorCodes>> {
        var filledDetails = cachedDetails
        if (filledDetails == null) {
            filledDetails = MutableLiveData()
            cachedDetails = filledDetails
        }
        return filledDetails
    }

    fun fetchDetails(deepLinkId: String?) {
        apiService.fetchDeeplink(deepLinkId).enqueue(TAG, DetailsCallback(deepLinkId, this))
    }

    class DetailsCallback(
        private val deeplinkId: String?,
        private val repository: DeeplinkRepository
    ) : ResponseCallback<DeeplinkDetailsResponse, HttpsErrorCodes> {

        override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
            // The error body is serialised with Gson for the analytics event before the failure
            // resource is published.
            DeeplinkAnalytics.trackApiCall(deeplinkId, "failure", Gson().toJson(errorResponse))
            repository.getDetailsLiveData().value = ApiResponse.failure(errorResponse)
        }

        override fun onSuccess(deeplinkDetailsResponse: DeeplinkDetailsResponse) {
            DeeplinkAnalytics.trackApiCall(deeplinkId, "Success", Gson().toJson(deeplinkDetailsResponse))
            repository.getDetailsLiveData().value = ApiResponse.success(deeplinkDetailsResponse)
        }
    }

    companion object {

        /**
         * Tag handed to enqueue with each details request.
         */
        private const val TAG = "PWA_DEEPLINK_DETAILS"
    }

}
