/*
 * Drives a booking's allocation screen by holding booking state and bridging repository results
 * into its own LiveData. initialize stores the booking id, category and tenant, picks the
 * allocation repository for the category, subscribes to its allocation, error and cancel streams,
 * and sends a first resume bundle. Allocation results are republished and also set pickup and
 * waypoint coordinates and the pre-auth flag. Errors and cancel responses are passed on as they
 * are. Pricing, tracking, cancel and timeout calls forward to the repositories, and they do
 * nothing until initialize has run with a non-null category.
 */
package yoda.rearch.bikePackageAllocation

import android.location.Location
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.confirmation.BookingData
import java.util.Collections
import java.util.HashMap
import yoda.rearch.allocation.vm.AllocationViewModel as AllocationFlowViewModel
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.rideservice.BaseAllocationRepository
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.trackride.TrackRepository
import yoda.rearch.models.allocation.AuthDetails
import yoda.rearch.models.allocation.CancelMessage
import yoda.rearch.models.allocation.CancellationModel
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData
import yoda.rearch.models.allocation.LocationDetails
import yoda.rearch.models.allocation.RetryCancelResponse
import yoda.rearch.models.allocation.RetryModel
import yoda.rearch.models.pricing.PricingResponseData
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

class AllocationViewModel(private val serviceViewModel: RideServiceViewModel) : OlaViewModel() {

    /**
     * Both repositories stay null until initialize receives a category, and every use goes through
     * ?., so earlier calls are skipped without error.
     */
    private var allocationRepository: BaseAllocationRepository? = null
    private var trackRepository: TrackRepository? = null
    /**
     * Written only while still null, through setBlockerData, so the first non-null value is kept.
     */
    private var blockerData: CategoryCrossSellBlockerData? = null
    private var locationDetails: LocationDetails? = null
    private var category: String? = null
    private var bookId: String? = null
    private var tenant: String? = null
    private var checkForCrossSell: Boolean = false
    private var crossSellDataCached: Boolean = false
    /**
     * True only after a PRE_AUTH_IN_PROGRESS retry model that carries both pickup coordinates, and
     * false after a retry model in any other state.
     */
    private var isPreAuth: Boolean = false
    private var cancelRequested: Boolean = false
    private var authDetails: AuthDetails? = null
    private var bookAnyCategoryList: ArrayList<String>? = null
    private var reAllotmentInfo: TrackResponseModel.ReAllotmentInfo? = null
    /**
     * Each stream starts at null, so an observer attached before any result first receives null.
     */
    private val retryModelLiveData: MutableLiveData<RetryModel?> = MutableLiveData(null)
    private val errorLiveData: MutableLiveData<HttpsErrorCodes?> = MutableLiveData(null)
    private val trackLiveData: MutableLiveData<TrackResponseModel?> = MutableLiveData(null)
    private val pickupLiveData: MutableLiveData<LatLng?> = MutableLiveData(null)
    private val wayPointLiveData: MutableLiveData<LatLng?> = MutableLiveData(null)
    private val cancelResponseLiveData: MutableLiveData<RetryCancelResponse?> = MutableLiveData(null)

    /**
     * Read from the repository's cancel-retry result on each access, not from blockerData. It is
     * null when the repository, the result, its content or the content's data is missing.
     */
    val crossCellBlocker: CategoryCrossSellBlockerData?
        get() {
            val cancelRetry = allocationRepository?.getCancelRetryResult()?.value
            if (cancelRetry != null && cancelRetry.peekContent() != null) {
                val peekContent = cancelRetry.peekContent()
                if (peekContent.data != null) {
                    return peekContent.data?.crossCellBlockerData
                }
            }
            return null
        }

    /**
     * Clears the repository's results before publishing. A null error is replaced by an empty
     * HttpsErrorCodes, so observers always get a non-null value on a track failure.
     */
    private fun handleError(httpsErrorCodes: HttpsErrorCodes?) {
        allocationRepository?.clearResults()
        var errors = httpsErrorCodes
        if (errors == null) {
            errors = HttpsErrorCodes()
        }
        errorLiveData.setValue(errors)
    }

    /**
     * Unlike handleError, this ignores null and leaves the repository's results in place.
     */
    private fun postErrorIfPresent(httpsErrorCodes: HttpsErrorCodes?) {
        if (httpsErrorCodes != null) {
            errorLiveData.setValue(httpsErrorCodes)
        }
    }

    /**
     * A null retry model is ignored, so the last published model and locations stay current.
     */
    private fun handleRetryModel(retryModel: RetryModel?) {
        if (retryModel != null) {
            retryModelLiveData.setValue(retryModel)
            updateLocations(retryModel)
        }
    }

    private fun handleCancelResponse(retryCancelResponse: RetryCancelResponse?) {
        if (retryCancelResponse != null) {
            cancelResponseLiveData.setValue(retryCancelResponse)
        }
    }

    /**
     * With state PRE_AUTH_IN_PROGRESS, pickup (12.9, 77.6) and a first waypoint (13.0, 77.7), both
     * points are published. With any other state, only the pickup is published and the waypoint is
     * cleared to null.
     */
    private fun updateLocations(retryModel: RetryModel) {
        val bookingState = retryModel.bookingState
        if (bookingState.equals("PRE_AUTH_IN_PROGRESS")) {
            val pickupLat = retryModel.locationDetails?.pickupDetails?.lat
            val pickupLng = retryModel.locationDetails?.pickupDetails?.lng
            var wayLatitude: Double? = null
            var wayLongitude: Double? = null
            // Only the first waypoint is used, and later entries are ignored.
            if (retryModel.locationDetails?.wayPointsDeatils != null && retryModel.locationDetails?.wayPointsDeatils?.isEmpty() == false) {
                wayLatitude = retryModel.locationDetails?.wayPointsDeatils?.get(0)?.lat
                wayLongitude = retryModel.locationDetails?.wayPointsDeatils?.get(0)?.lng
            }
            // If either pickup coordinate is missing, neither the pickup nor isPreAuth changes, so
            // both keep their earlier values.
            if (pickupLng != null && pickupLat != null) {
                isPreAuth = true
                pickupLiveData.setValue(LatLng(pickupLat, pickupLng))
            }
            // A pre-auth model without a usable waypoint leaves any earlier waypoint value in
            // place.
            if (wayLongitude != null && wayLatitude != null) {
                wayPointLiveData.setValue(LatLng(wayLatitude, wayLongitude))
            }
        } else {
            isPreAuth = false
            val pickupLatitude = retryModel.locationDetails?.pickupDetails?.lat
            val pickupLongitude = retryModel.locationDetails?.pickupDetails?.lng
            if (pickupLongitude != null && pickupLatitude != null) {
                pickupLiveData.setValue(LatLng(pickupLatitude, pickupLongitude))
            }
            // Outside pre-auth the waypoint is always cleared, even when the pickup is missing.
            wayPointLiveData.setValue(null)
        }
    }

    /**
     * Runs from initialize and ties each subscription to this object as the lifecycle owner.
     */
    private fun observeRepository() {
        allocationRepository?.getAllocationResult()?.observe(this, FunctionObserver<RetryModel?> {

                    handleRetryModel(it)
                })
        allocationRepository?.getErrorResult()?.observe(this, FunctionObserver<HttpsErrorCodes?> {

                    postErrorIfPresent(it)
                })
        allocationRepository?.getCancelResult()?.observe(this, FunctionObserver<RetryCancelResponse?> {

                    handleCancelResponse(it)

                })
    }


    // Picks the first message (by ascending duration) not yet elapsed, else the last one if it has no duration.
    private fun selectCancelMessage(cancelMessageList: List<CancelMessage>, bookingStartTime: Long): CancelMessage? {
        // Elapsed whole seconds, truncated by integer division: a booking started 95,800 ms ago
        // gives 95.
        val duration = (System.currentTimeMillis() - bookingStartTime) / 1000
        // Sorts the caller's list in place, with empty durations placed last. applyCancelMessage
        // passes a fresh filterNotNull list.
        Collections.sort(cancelMessageList, CancelMessageComparator)
        for (i in cancelMessageList.indices) {
            if (ObjectsUtils.isNonNull(cancelMessageList[i]) && ObjectsUtils.isNotEmpty(cancelMessageList[i].duration)) {
                // Durations 30, 120 and an empty one with 90 s elapsed select 120. With 200 s
                // elapsed, the empty last entry is chosen.
                if (duration < cancelMessageList[i].duration!!.toInt()) {
                    return cancelMessageList[i]
                }
            }
        }
        // This fallback is reached only when no duration is still ahead. After sorting, an empty
        // duration can only sit at the end.
        if (cancelMessageList.isNotEmpty() && ObjectsUtils.isNonNull(cancelMessageList[cancelMessageList.size - 1]) && ObjectsUtils.isEmpty(cancelMessageList[cancelMessageList.size - 1].duration)) {
            return cancelMessageList[cancelMessageList.size - 1]
        }
        return null
    }

    fun getRetryModelLiveData(): LiveData<RetryModel?> {
        return retryModelLiveData
    }

    fun isPreAuth(): Boolean {
        return isPreAuth
    }

    fun getTenant(): String? {
        return tenant
    }

    fun getTrackLiveData(): LiveData<TrackResponseModel?> {
        return trackLiveData
    }

    val isReadyForTracking: Boolean
        get() = crossCellBlocker != null && pricingInfo != null

    val pricingInfo: PricingResponseData?
         get() {return null}

    /**
     * Sends the last device location and the current snapshot of preferred payment modes, which
     * may be null. The result is observed with PricingFlowObserver.
     */
    fun fetchPricing(locationData: LocationData?, pricingFlow: AllocationFlowViewModel.EventTarget?) {
        allocationRepository?.fetchPricing(getLastLocation(),
                locationData, serviceViewModel.getPreferredPaymentModesLive().value, pricingFlow)?.observe(this,
                        FunctionObserver(PricingFlowObserver))
    }

    /**
     * Builds the resume bundle from the stored fields. initialize calls this with false after
     * setting them.
     */
    fun sendBookingEvent(is3dsDisplayed: Boolean) {
        val bundle = Bundle()
        bundle.putString("booking_id", bookId)
        bundle.putBoolean("is_3ds_displayed", is3dsDisplayed)
        bundle.putString("tenant", tenant)
        bundle.putBoolean("check_for_cross_sell", checkForCrossSell)
        bundle.putBoolean("cross_sell_data_cached", crossSellDataCached)
        allocationRepository?.resume(bundle)
    }

    /**
     * Uses resolveBookingId, so the request still carries an id when bookId is null but the
     * repository is tracking a booking.
     */
    fun reportAllocationTimeout() {
        val hashMap = HashMap<String, String?>()
        hashMap.put("booking_id", resolveBookingId())
        hashMap.put("reason", "allocation taking too long")
        allocationRepository?.preCancelRetryBooking(hashMap)
    }

    fun reset() {
        setBlockerData(null)
        cancelRequested = false
        setLocationDetails(null)
    }

    fun setAuthDetails(authCaptureBlock: AuthDetails?) {
        this.authDetails = authCaptureBlock
    }

    /**
     * Changes cancelMessageDefault in place. It does nothing when there is no retry model, no
     * cancellation model or no matching message.
     */
    fun applyCancelMessage(
        cancelMessageDefault: CancelMessage,
        bookingStartTime: Long
    ) {
        var cancelMessageList: List<CancelMessage>? = null
        if (getRetryModelLiveData().value != null && getRetryModelLiveData().value?.cancellationModel != null) {
            // Drops null entries. The resulting new list is what selectCancelMessage sorts.
            cancelMessageList = getRetryModelLiveData().value?.cancellationModel?.cancelMessages?.filterNotNull()
        }
        if (cancelMessageList != null) {
            val cancelMessage = cancelMessageList?.let { selectCancelMessage(cancelMessageList = it, bookingStartTime =  bookingStartTime)}
            if (cancelMessage != null) {
                // Duration is set to the current elapsed seconds, not to the selected message's
                // duration. Each text field below overwrites the default only when the selected
                // one is non-null.
                cancelMessageDefault.duration = ((System.currentTimeMillis() - bookingStartTime) / 1000).toString()
                val header = cancelMessage.header
                if (header != null) {
                    cancelMessageDefault.header = header
                }
                val subHeader = cancelMessage.subHeader
                if (subHeader != null) {
                    cancelMessageDefault.subHeader = subHeader
                }
                val positiveCta = cancelMessage.positiveCta
                if (positiveCta != null) {
                    cancelMessageDefault.positiveCta = positiveCta
                }
                val negativeCta = cancelMessage.negativeCta
                if (negativeCta != null) {
                    cancelMessageDefault.negativeCta = negativeCta
                }
            }
        }
    }

    /**
     * Only the first non-null value is kept, and later calls are ignored while the field is set.
     */
    fun setBlockerData(blockerData: CategoryCrossSellBlockerData?) {
        if (this.blockerData == null) {
            this.blockerData = blockerData
        }
    }

    fun setLocationDetails(locationDetails: LocationDetails?) {
        if (this.locationDetails == null) {
            this.locationDetails = locationDetails
        }
    }

    /**
     * The fields are assigned before the repository is resolved, so the closing sendBookingEvent
     * carries them. With a null category that call is skipped because no repository exists.
     */
    fun initialize(bookId: String?, category: String?, tenant: String?, crossSellEligible: Boolean) {
        this.category = category
        this.bookId = bookId
        this.tenant = tenant
        checkForCrossSell = crossSellEligible
        if (category != null) {
            // The allocation repository is chosen per category by the service view model.
            allocationRepository = serviceViewModel.getAllocationRepository(category)
            trackRepository = TrackRepository()
            observeRepository()
        }
        sendBookingEvent(false)
    }

    fun setReAllotmentInfo(reAllotmentInfo: TrackResponseModel.ReAllotmentInfo?) {
        this.reAllotmentInfo = reAllotmentInfo
    }

    /**
     * Matching "book_any" ignores case, and the book-any list is applied only when it is
     * non-empty.
     */
    fun applyCategoryId(catId: String?) {
        val bookingData = bookingData
        if (bookingData != null) {
            bookingData.updateCategoryId(catId)
            if ("book_any".equals(catId, ignoreCase = true) && ObjectsUtils.isNotEmptyList(bookAnyCategoryList)) {
                bookingData.updateBookAnyCategoryList(bookAnyCategoryList)
            }
        }
    }

    fun updateCrossSell(isCrossSell: Boolean) {
        val bookingData = bookingData
        if (bookingData != null) {
            // Records the current booking as the old one before flagging the new booking data as
            // cross-sell.
            bookingData.updateOldBookingId(resolveBookingId())
            bookingData.updateIsCrossSell(isCrossSell)
        }
    }

    fun applyFare(fareId: String?, fareText: String?) {
        val bookingData = bookingData
        // A null fare text is stored as an empty string, while the fare id is passed on unchanged.
        bookingData?.updateFareText(if (fareText == null) "" else fareText)
        bookingData?.updateFareId(fareId)
    }

    /**
     * Sends the cancel details through the repository's initialize and uses the bookId field
     * directly, not resolveBookingId.
     */
    fun reportCancel(reason: String?, duration: String?) {
        val bundle = Bundle()
        bundle.putString("booking_id", bookId)
        bundle.putString("reason", reason)
        bundle.putString("duration", duration)
        allocationRepository?.initialize(bundle)
    }

    fun cancelAllocation() {
        allocationRepository?.clear()
    }

    /**
     * The booking id and tenant are set on the track repository before the fetch. The fetch itself
     * takes the current booking id from the BookingRepository singleton. SUCCESS publishes the
     * data, FAILURE goes to handleError, and LOADING or any other state is ignored.
     */
    fun trackBooking() {
        trackRepository?.setBookingId(resolveBookingId())
        trackRepository?.setTenant(tenant)
        trackRepository?.fetchTrack(HashMap<String, String>(), BookingRepository.getInstance().getBookingIdLive().value)?.observe(this,
                FunctionObserver { a ->
            when (a.state) {
                "SUCCESS" -> trackLiveData.setValue(a.getData())
                "FAILURE" -> handleError(a.getError())
                "LOADING" -> {}
            }
        })
    }

    fun getAuthDetails(): AuthDetails? {
        return authDetails
    }

    /**
     * Prefers the id given to initialize and otherwise falls back to the repository's tracked
     * booking, which can also be null.
     */
    fun resolveBookingId(): String? {
        return bookId ?: allocationRepository?.getTrackBooking()?.bookingId
    }

    /**
     * Fetched from the repository on every access, so it reflects the repository's current state
     * and is null before initialize.
     */
    val bookingData: BookingData?
        get() = allocationRepository?.getBookingData()

    /**
     * Null until a retry model with a cancellation model has been published.
     */
    val cancelImage: String?
        get() {
            var cancellationModel: CancellationModel? = null
            if (getRetryModelLiveData().value != null && getRetryModelLiveData().value?.cancellationModel != null) {
                cancellationModel = getRetryModelLiveData().value?.cancellationModel
            }
            return cancellationModel?.image
        }

    fun getCategory(): String? {
        return category
    }

    fun isCheckForCrossSell(): Boolean {
        return checkForCrossSell
    }


    /**
     * The latest device location held by the service view model, or null if none is known yet.
     */
    fun getLastLocation(): Location? {
        return serviceViewModel.getDeviceLocation().value
    }

    fun getWayPointLiveData(): LiveData<LatLng?> {
        return wayPointLiveData
    }

    fun getErrorLiveData(): LiveData<HttpsErrorCodes?> {
        return errorLiveData
    }

    fun getBookId(): String? {
        return bookId
    }

    fun getPickupLiveData(): LiveData<LatLng?> {
        return pickupLiveData
    }

    fun getReAllotmentInfo(): TrackResponseModel.ReAllotmentInfo? {
        return reAllotmentInfo
    }

    fun getCancelResponseLiveData(): LiveData<RetryCancelResponse?> {
        return cancelResponseLiveData
    }
}
