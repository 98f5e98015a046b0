/*
 * Collects booking details into a shared parameter map, sends it to the bidding repository to
 * fetch bid fares, and republishes the results through LiveData. applyBookingParams has to run
 * first. It fills the map that fetchBids sends, and when given a category it also picks the
 * allocation repository that loadBidDetail and getBookingData need; until then those two do
 * nothing and return null. Bid results are posted as plain values, while pricing results are
 * wrapped in Event. updateBidAllocation builds its own request and reports back only through its
 * callback.
 */
package yoda.rearch.bidding

import android.location.Location
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.confirmation.BookingData
import yoda.rearch.allocation.vm.AllocationViewModel
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.BaseAllocationRepository
import yoda.rearch.core.rideservice.BiddingRepository
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.models.bidding.BiddingData
import yoda.rearch.models.pricing.PricingResponseData
import yoda.utils.ObjectsUtils

class BiddingViewModel constructor(private val serviceViewModel: RideServiceViewModel) : OlaViewModel() {
    /**
     * Shared across calls and never cleared here, so keys set by an earlier applyBookingParams or
     * setFareId call stay in the map until they are overwritten.
     */
    private val params by lazy { mutableMapOf<String, Any?>() }
    private val biddingRepository: BiddingRepository by lazy { BiddingRepository() }
    /**
     * Stays null until applyBookingParams receives a non-null category.
     */
    private var allocationRepository: BaseAllocationRepository? = null
    private val bidLiveData = MutableLiveData<BiddingData>()
    private val errorLiveData = MutableLiveData<HttpsErrorCodes>()
    private val priceLiveData = MutableLiveData<Event<PricingResponseData>>()
    private val errorEventLiveData = MutableLiveData<Event<HttpsErrorCodes>>()
    private val fareIdKey = "fare_id"
    private var category: String? = null

    @JvmName("requestParams") private fun getParams() = params

    @JvmName("repository") private fun getBiddingRepository() = biddingRepository

    private fun getCurrentLocation(): Location? = serviceViewModel.getDeviceLocation().value

    fun getBidLiveData(): MutableLiveData<BiddingData> {
        return bidLiveData
    }

    fun fetchBids() {
        getParams()?.let {
            // The cast is unchecked, so entries that hold null, such as a null pickup mode, are
            // sent as they are.
            getBiddingRepository().fetchBiddingFares(@Suppress("UNCHECKED_CAST") (it as Map<String, Any>)) {
                onBidResponse(it)
            }
        }
    }

    fun getBookingData(): BookingData? {
        return allocationRepository?.getBookingData()
    }

    fun getErrorEventLiveData(): MutableLiveData<Event<HttpsErrorCodes>> {
        return errorEventLiveData
    }

    fun getPriceEvents(): MutableLiveData<Event<PricingResponseData>> {
        return priceLiveData
    }

    fun getErrorLiveData(): MutableLiveData<HttpsErrorCodes> {
        return errorLiveData
    }

    fun onBidResponse(response: Resource<BiddingData, HttpsErrorCodes>) {
        // The state is matched as a string, and LOADING changes nothing, so observers only ever
        // see final results.
        when (response.state) {
            "SUCCESS" -> {
                getBidLiveData().run {
                    value = response.data
                }
            }
            "FAILURE" -> {
                errorLiveData.run {
                    value = response.error
                }
            }
            "LOADING" -> {

            }
        }
    }

    fun loadBidDetail(pickup: LocationData) {
        // With no allocation repository, no pricing is fetched and no observer is attached.
        allocationRepository?.fetchPricing(
            getCurrentLocation(),
            pickup,
            serviceViewModel.getPreferredPaymentModesLive().value,
            AllocationViewModel.EventTarget.SAS_BID_DETAIL
        )?.observe(this) { event ->
            if (event == null) {
                // Null events are skipped, so nothing is posted for them.
                return@observe
            }

            // The content is read with peekContent and then re-posted below inside a new Event on
            // this view model's own LiveData.
            handleBidResponse(
                event.peekContent(),
                AllocationViewModel.EventTarget.SAS_BID_DETAIL
            )
        }
    }

    private fun handleBidResponse(
        response: Resource<PricingResponseData, HttpsErrorCodes>?,
        sasBidDetail: AllocationViewModel.EventTarget
    ) {
        // A null response matches no branch, so nothing is posted.
        when (response?.state) {
            "SUCCESS" -> {
                priceLiveData.run { value = Event(response.data) }
            }

            "FAILURE" -> {
                errorEventLiveData.run {
                    value = Event(response.error)
                }
            }
        }
    }

    fun updateBidAllocation(
        bidId: String,
        bookingId: String,
        bidAutoAllocate: Boolean?,
        onResult: (Boolean) -> Unit
    ) {
        // A separate local map is used, so revising a bid leaves the shared fetch parameters
        // unchanged.
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["bid_index"] = bidId
        params["booking_id"] = bookingId
        params["bid_auto_allocation"] = bidAutoAllocate
        getBiddingRepository().reviseBids(@Suppress("UNCHECKED_CAST") (params as Map<String, Any>)) {
            when (it.state) {
                "SUCCESS" -> {
                    // The result is true only when the call succeeds and the response body's
                    // status is also "SUCCESS". A failed call or a null body gives false.
                    if (it.data?.status == "SUCCESS")
                        onResult.invoke(true)
                    else
                        onResult.invoke(false)
                }

                "LOADING" -> {
                }

                "FAILURE" -> {
                    onResult.invoke(false)
                }
            }
        }
    }

    fun applyBookingParams(
        bookingId: String?,
        pickup: LocationData?, fareId: String?, waypoint: ArrayList<LocationData>?,
        pickUpMode: String?, serviceType: String?, profile: String?, category: String?,
        source: String?
    ) {
        // The category is stored even when it is null, which replaces any earlier value.
        this.category = category
        if (bookingId != null)
            getParams()["booking_id"] = bookingId
        if (pickup != null) {
            val pickupMap = HashMap<String, Any?>()
            // Coordinates, place and zone ids are added only when the pickup has a position. The
            // mode is always set, so a pickup without a position sends only the mode.
            pickup.getLatLng()?.run {
                pickupMap["lat"] = pickup.getLatLng().latitude.toString()
                pickupMap["lng"] = pickup.getLatLng().longitude.toString()
                pickupMap["place_id"] = pickup.getPlaceId()
                // Empty zone and point ids are left out of the request instead of being sent as
                // blanks.
                if (ObjectsUtils.isNotEmpty(pickup.zoneId))
                    pickupMap["zone_id"] = pickup.zoneId
                if (ObjectsUtils.isNotEmpty(pickup.zonePointId))
                    pickupMap["point_id"] = pickup.zonePointId
            }
            pickupMap["mode"] = pickUpMode

            getParams()["pickup"] = pickupMap
        }
        if (fareId != null)
            getParams().put(fareIdKey, fareId)
        waypoint?.apply {
            // The waypoint list replaces any earlier one. Entries at zero coordinates are dropped,
            // see buildWaypoints.
            getParams()["waypoints"] = buildWaypoints(this)
        }

        // For example, "Daily" is sent as "p2p", while "rental" passes through unchanged.
        serviceType?.apply { getParams()["service_type"] = normalizeServiceType(this) }
        profile?.apply { getParams()["profile"] = this }
        category?.apply { getParams()["category"] = this }
        source?.apply { getParams()["source"] = this }

        // A null category keeps the repository that was chosen before.
        category?.apply {
            allocationRepository = serviceViewModel.getAllocationRepository(this)
        }
    }

    fun updateBookingFare(fareId: String?, fareText: String?) {
        getBookingData()?.run {
            // A null fare text is stored as an empty string. If there is no booking data, neither
            // update happens.
            updateFareText(fareText ?: "")
            updateFareId(fareId)
        }
    }

    fun setFareId(fareId: String) {
        // Overwrites the fare id set by applyBookingParams, so the next fetchBids uses this value.
        getParams()?.apply {
            put(fareIdKey, fareId)
        }
    }

    private fun normalizeServiceType(type: String): String =
        if ("daily".equals(type, ignoreCase = true)) "p2p" else type

    // Keeps only waypoints that have a position with non-zero coordinates
    private fun buildWaypoints(dropWayPoints: ArrayList<LocationData>): List<HashMap<String, Any>> {
        // For example, [(12.9, 77.6), (0.0, 77.6)] yields [{lat=12.9, lng=77.6}]. Unlike the
        // pickup, the values stay Doubles rather than strings.
        return dropWayPoints.filter {
            it.getLatLng() != null && it.getLatLng().longitude != 0.0 && it.getLatLng().latitude != 0.0
        }
            .map {
                hashMapOf<String, Any>(
                    "lat" to it.getLatLng().latitude,
                    "lng" to it.getLatLng().longitude
                )
            }
    }
}
