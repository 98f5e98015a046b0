/*
 * Fetches the homepage feed cards through FeedCardApi and publishes the result as a Resource on a
 * LiveData that is created on first use. loadFeedCards records a start time once and enqueues the
 * request. Its callback sends a timing analytics event at most once per repository instance, then
 * maps the body's status to a success or failure value. Callers observe getResponseLiveData, which
 * returns the same instance the callbacks write to through setValue.
 */
package yoda.rearch.core.rideservice.discovery.cards

import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseCallback
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.models.foodwidget.provider.DiscoveryCardResponse

class DiscoveryCardRepository {

    /**
     * Set on the first loadFeedCards call, so later calls neither resend the start event nor reset
     * requestStartTime.
     */
    private var started = false
    /**
     * Limits the end event to the first callback that arrives, whether success or failure, for the
     * lifetime of this instance.
     */
    private var analyticsReported = false
    private var requestStartTime: Long = 0L

    private val apiService: FeedCardApi =
        BookingRepository.getInstance().createService(FeedCardApi::class.java)

    private var responseLiveData: MutableLiveData<Resource<DiscoveryCardResponse, HttpsErrorCodes>>? = null

    fun loadFeedCards() {
        val params = mutableMapOf<String, String>()
        val operationKey = "v1/get_homepage_feedcards"

        // On a second call the response time is still measured from the first call, because only
        // the first call records requestStartTime.
        if (!started) {
            DiscoveryAnalytics.trackHomePageApiStart(operationKey)
            started = true
            requestStartTime = System.currentTimeMillis()
        }

        // Because of the safe call, nothing is enqueued and nothing is emitted when the service
        // returns no call object.
        apiService.getHomepageFeedCards(params)?.enqueue(
            operationKey,
            object : ResponseCallback<DiscoveryCardResponse, HttpsErrorCodes> {

                override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
                    FeedCardAnalytics.trackApiCall("failure")
                    if (!analyticsReported) {
                        // A missing error response is reported with status code 0.
                        val statusCode = errorResponse?.httpStatusCode ?: 0
                        val responseTime = System.currentTimeMillis() - requestStartTime
                        DiscoveryAnalytics.trackHomePageApiEnd(
                            operationKey,
                            "failure",
                            statusCode,
                            responseTime
                        )
                        analyticsReported = true
                    }
                    // When errorResponse is null, observers get no value for this failure and only
                    // the analytics run.
                    errorResponse?.let {
                        getResponseLiveData().setValue(Resource.failure(errorResponse))
                    }
                }

                override fun onSuccess(response: DiscoveryCardResponse?) {
                    response?.let { feedCardResponse ->
                        if (!analyticsReported) {
                            val responseTime = System.currentTimeMillis() - requestStartTime
                            DiscoveryAnalytics.trackHomePageApiEnd(
                                operationKey,
                                feedCardResponse.status ?: "",
                                200,
                                responseTime
                            )
                            analyticsReported = true
                        }
                        // Only the exact strings "SUCCESS" and "FAILURE" emit a value; any other
                        // status, including null, leaves observers unchanged. FAILURE emits a new,
                        // empty HttpsErrorCodes rather than details taken from the response.
                        when (feedCardResponse.status) {
                            "SUCCESS" -> {
                                FeedCardAnalytics.trackApiCall("success")
                                getResponseLiveData().setValue(Resource.success(feedCardResponse))
                            }
                            "FAILURE" -> {
                                FeedCardAnalytics.trackApiCall("failure")
                                getResponseLiveData().setValue(Resource.failure(HttpsErrorCodes()))
                            }
                        }
                    }
                }
            })
    }

    /**
     * Creates the LiveData on first access, whether from a caller or a callback, so all of them
     * share one instance.
     */
    fun getResponseLiveData(): MutableLiveData<Resource<DiscoveryCardResponse, HttpsErrorCodes>> {
        if (responseLiveData == null) {
            responseLiveData = MutableLiveData()
        }
        return responseLiveData as MutableLiveData<Resource<DiscoveryCardResponse, HttpsErrorCodes>>
    }
}
