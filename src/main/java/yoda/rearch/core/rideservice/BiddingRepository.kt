/*
 * Sends bidding requests through a lazily created BidApi service and reports results in two ways.
 * Fare fetches and bid revisions hand a success or failure Resource to a lambda passed in by the
 * caller. Driver bids and bid actions are written into LiveData holders that are created on first
 * access. The callbacks fetch those holders through the same getters that observers use, so both
 * share one instance per repository.
 */
package yoda.rearch.core.rideservice

import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseCallback
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.BidApi
import yoda.rearch.models.BasicResponse2
import yoda.rearch.models.bidding.BidActionRequest
import yoda.rearch.models.bidding.BiddingActionResponse
import yoda.rearch.models.bidding.BiddingData
import yoda.rearch.models.bidding.DriverBids

class BiddingRepository {

    /**
     * Null until getDriverBidsResult is first called; fetchDriverBids writes through that getter,
     * so the holder exists before any value is set.
     */
    private var driverBidsResult: MutableLiveData<Resource<DriverBids, HttpsErrorCodes>>? = null
    private var bidActionResult: MutableLiveData<Resource<BiddingActionResponse, HttpsErrorCodes>>? = null
    private var lastAction: MutableLiveData<String>? = null
    /**
     * Built on first request, so BookingRepository must be able to create services by then.
     */
    private val biddingApiService: BidApi by lazy {
        BookingRepository.getInstance().createService(BidApi::class.java)
    }

    fun getLastAction(): MutableLiveData<String>? {
        if (lastAction == null) {
            lastAction = MutableLiveData()
        }
        return lastAction
    }

    fun getBidActionResult(): MutableLiveData<Resource<BiddingActionResponse, HttpsErrorCodes>>? {
        if (bidActionResult == null) {
            bidActionResult = MutableLiveData()
        }
        return bidActionResult
    }

    fun fetchBiddingFares(request: Map<String, Any>, onResponse: (Resource<BiddingData, HttpsErrorCodes>) -> Unit) {
        biddingApiService.getBidFares(request).enqueue("BIDDING_FARES", BiddingFaresCallback(onResponse));
    }

    /**
     * Passes errorResponse, which may be null, into a failure Resource and drops the Throwable.
     */
    private class BiddingFaresCallback(private val onResponse: (Resource<BiddingData, HttpsErrorCodes>) -> Unit) :
        ResponseCallback<BiddingData, HttpsErrorCodes?> {
        override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
            onResponse(Resource.failure(errorResponse))
        }

        override fun onSuccess(response: BiddingData) {
            onResponse(Resource.success(response))
        }
    }

    fun getDriverBidsResult(): MutableLiveData<Resource<DriverBids, HttpsErrorCodes>>?{
        if (driverBidsResult == null) {
            driverBidsResult = MutableLiveData()
        }
        return driverBidsResult
    }

    fun fetchDriverBids(params: Map<String, String>) {
        biddingApiService.getDriverBids(params).enqueue("Driver Bids", object :
            ResponseCallback<DriverBids, HttpsErrorCodes?> {
            override fun onSuccess(response: DriverBids) {
                // LiveData allows setValue only on the main thread.
                getDriverBidsResult()?.setValue(Resource.success(response))
            }

            override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
                getDriverBidsResult()?.setValue(Resource.failure(errorResponse))
            }
        })
    }

    fun postBidAction(bidActionRequest: BidActionRequest) {
        biddingApiService.bidAction(
            bidActionRequest,
            BookingRepository.getInstance().getBookingIdLive().value as String
        )
            .enqueue("Bid Action", object :
                ResponseCallback<BiddingActionResponse, HttpsErrorCodes?> {
                // The requested action is reported whether or not the call succeeded
                override fun onSuccess(response: BiddingActionResponse) {
                    // lastAction is set before the result, so an observer reacting to the result
                    // can read the action that produced it.
                    getLastAction()?.setValue(bidActionRequest.action)
                    getBidActionResult()?.setValue(Resource.success(response))
                }

                override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
                    getLastAction()?.setValue(bidActionRequest.action)
                    getBidActionResult()?.setValue(Resource.failure(errorResponse))
                }
            })
    }

    fun reviseBids(params: Map<String, Any>, onResponse: (Resource<BasicResponse2, HttpsErrorCodes>) -> Unit) {
        biddingApiService.reviseBid(params).enqueue("Revise Bids", ReviseBidsCallback(onResponse));
    }

    /**
     * Works like BiddingFaresCallback: a failure keeps only errorResponse, and a success wraps the
     * response.
     */
    private class ReviseBidsCallback(private val onResponse: (Resource<BasicResponse2, HttpsErrorCodes>) -> Unit) :
        ResponseCallback<BasicResponse2, HttpsErrorCodes?> {
        override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
            onResponse(Resource.failure(errorResponse))
        }

        override fun onSuccess(response: BasicResponse2) {
            onResponse(Resource.success(response))
        }
    }

}
