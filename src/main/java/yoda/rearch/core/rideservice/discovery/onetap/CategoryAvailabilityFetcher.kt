/*
 * Requests category availability and hands the result back through LiveData. The API call is
 * enqueued, and its success or failure callback sets the returned LiveData to a Resource.
 * Analytics are reported around the call, timed from the first request. The flags and start time
 * live on the instance and are never reset, so each fetcher reports one start event and one end
 * event.
 */
package yoda.rearch.core.rideservice.discovery.onetap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.CategoryAvailabilityApi
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.models.OneTapBookingParamResponse

class CategoryAvailabilityFetcher(private val apiService: CategoryAvailabilityApi) {

    /**
     * Only the first call on this instance sets this flag, so later requests neither log a start
     * event nor reset requestStartTime.
     */
    private var analyticsSent = false
    private var requestStartTime: Long = 0
    /**
     * Whichever callback runs first reports the end event. Later responses, including those of
     * later requests, are not reported.
     */
    private var responseReported = false

    fun fetchCategoryAvailability(request: HashMap<String, Any?>): LiveData<Resource<OneTapBookingParamResponse, HttpsErrorCodes>> {
        val liveData = MutableLiveData<Resource<OneTapBookingParamResponse, HttpsErrorCodes>>()
        val tag = "v1/get_category_availability"

        if (!analyticsSent) {
            DiscoveryAnalytics.trackHomePageApiStart(tag)
            analyticsSent = true
            requestStartTime = System.currentTimeMillis()
        }

        apiService.getCategoryAvailability(request).enqueue(tag, object : ResponseListener<OneTapBookingParamResponse, HttpsErrorCodes> {
            override fun onFailure(throwable: Throwable?, response: HttpsErrorCodes?) {
                if (!responseReported) {
                    // A missing error body is reported with status 0.
                    val statusCode = response?.httpStatusCode ?: 0
                    // The time is measured from the first request's start. A later request's
                    // response would include the time between the two requests.
                    val responseTime = System.currentTimeMillis() - requestStartTime
                    DiscoveryAnalytics.trackHomePageApiEnd(tag, "failure", statusCode, responseTime)
                    responseReported = true
                }
                // The LiveData is updated on every response, whether or not analytics were
                // reported.
                liveData.setValue(Resource.failure(response))
            }

            override fun onSuccess(response: OneTapBookingParamResponse) {
                if (!responseReported) {
                    val responseTime = System.currentTimeMillis() - requestStartTime
                    DiscoveryAnalytics.trackHomePageApiEnd(tag, "success", 200, responseTime)
                    responseReported = true
                }
                liveData.setValue(Resource.success(response))
            }
        })
        return liveData
    }
}
