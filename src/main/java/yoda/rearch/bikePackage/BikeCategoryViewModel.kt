/*
 * Runs a bike-package booking screen: it holds the pickup and drop locations, the category's
 * feature config and the latest pricing result, and turns them into booking data and allocation
 * parameters. At construction it takes the category id from the ride-services model, loads that
 * category's config and starts observing the allocation repository, whose success and failure
 * results are re-posted as events. Once both addresses are complete, onCategoryChanged asks the
 * repo for pricing with buildAllocationParams, and handlePricingResponse writes the returned fare
 * into the shared category info and toggles pricingEnabled. refreshCategory either submits the
 * booking directly on poor GPS or goes through the payment manager before resumeBooking stores the
 * BookingData and extra params on the allocation repository.
 */
package yoda.rearch.bikePackage

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.confirmation.BookingData
import com.lorvinor.customer.payments.models.EntryPoint
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail
import com.lorvinor.customer.payments.ui.cards.PaymentSdkIntripDetail
import com.lorvinor.customer.ui.search.SearchLocationType
import com.lorvinor.customer.ui.search.SearchSource
import com.lorvinor.paymentsreact.card.intent.CardIntentMode
import com.lorvinor.paymentsreact.utils.WalletUtils

import daltetia.model.CategoryInfo

import org.parceler.Parcels

import yoda.extensions.isNotNullOrEmpty
import yoda.payment.InstrumentFilter
import yoda.payment.PaymentOptionFilter
import yoda.payment.model.InstrumentAttributes
import yoda.payment.model.PaymentData
import yoda.rearch.allocation.ui.BookingAllocationFragment
import yoda.rearch.category.cityrides.CityRidesViewModel
import yoda.rearch.category.core.CategoryBaseViewModel
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.models.CategoryMetadata
import yoda.rearch.models.CategoryMetadataConfig
import yoda.rearch.models.CategoryMetadataConfigItem
import yoda.rearch.models.CheckBoxConfig
import yoda.rearch.models.CouponApplyResponse
import yoda.rearch.models.DeliveryInstructionConfig
import yoda.rearch.models.SpecificationsConfig
import yoda.rearch.models.allocation.AllocationFailureResponse
import yoda.rearch.models.allocation.AllocationModel
import yoda.rearch.models.bikePackage.BikePackageContents
import yoda.rearch.models.booking.CreateBookingRequest
import yoda.rearch.models.pricing.FareBreakUp
import yoda.rearch.models.pricing.PricingResponseData
import yoda.rearch.models.pricing.RouteMetadata
import yoda.rearch.models.track.PickupNotesResult
import yoda.rearch.navigation.core.NavigationController
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager
import yoda.rearch.pickupdirectionnotes.toPickupDirectionLocation
import yoda.rearch.payment.PaymentManager
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils
import yoda.utils.ObjectsUtils

/**
 * Takes the city-rides model as its pricing and coupon source and the ride-services model for
 * category and device location. The payment manager supplies instruments and filters, and the
 * pickup note manager resolves pickup direction notes.
 */
internal class BikeCategoryViewModel(
    private val repo: CityRidesViewModel,
    private val paymentManager: PaymentManager,
    private val servicesViewModel: RideServiceViewModel,
    navController: NavigationController,
    private val pickupDirectionNoteManager: PickupDirectionNoteManager
) : CategoryBaseViewModel(repo, servicesViewModel, navController) {

    /**
     * Set only by buildCategoryBundle, and only when both the icon base URL and the merchandising
     * image path are non-empty; otherwise it stays null.
     */
    private var categoryUrl: String? = null
    /**
     * Starts as null; refreshCategory does nothing until both this and the drop location are set,
     * and swapLocations exchanges the two.
     */
    private val pickupLocationData = MutableLiveData<LocationData>(null)
    private val dropLocationData = MutableLiveData<LocationData>(null)
    private val routeMetadata = MutableLiveData<RouteMetadata>(null)
    private val serviceId = MutableLiveData<String?>(null)
    /**
     * Written only through setCategoryMetadataMap and exposed read-only; nothing else in this
     * class reads it.
     */
    private val categoryMetadataMap = MutableLiveData<HashMap<String, CategoryMetadata>>(null)
    private var checkBoxConfig: CheckBoxConfig? = null
    /**
     * Filled by loadCategoryConfig and used as the source list for buildCategoryItems.
     */
    private var categoryMetadata2: CategoryMetadataConfig? = null
    /**
     * Updated only on a SUCCESS pricing response that carries data; FAILURE and LOADING leave the
     * last values in place.
     */
    private var pricingStatus: String? = null
    private var pricingTextReason: String? = null
    private var specificationsConfig: SpecificationsConfig? = null
    private var deliveryInstructions:DeliveryInstructionConfig?=null
    /**
     * Rebuilt on every buildCategoryItems call and keyed by each item's index in the config list,
     * so lookups miss until the first build.
     */
    private val itemsById = HashMap<Int, BikePackageContents>()
    /**
     * Lazy, so the value captured on first access is reused for the life of this model, even when
     * it is null. handlePricingResponse mutates that same instance, which is why the fare getters
     * reflect the latest pricing.
     */
    private val categoryInfo by lazy { servicesViewModel.categoryLive.value }
    /**
     * True at start; set true by a SUCCESS response and false by FAILURE, LOADING or a missing
     * right fare text.
     */
    private var pricingEnabled: Boolean = true
    /**
     * Each result is wrapped in a new Event; clearAllocationResults sets both back to null.
     */
    private val allocationSuccess = MutableLiveData<Event<AllocationModel>>(null)
    private val allocationFailure = MutableLiveData<Event<AllocationFailureResponse>>(null)
    private var selectedItem: BikePackageContents? = null
    private var orderMetadata: CreateBookingRequest.OrderMetadata?=null
    /**
     * Overwritten either by setFareId or by each successful pricing response, then passed into the
     * booking data by submitBooking.
     */
    private var fareId: String? = null

    /**
     * Keys for the state bundles and for the pickup map in buildAllocationParams; the pickup mode
     * is sent as lowercase "now" or "later".
     */
    companion object {
        private const val SOURCE = "source"
        private const val CATEGORY_URL = "category_url"
        private const val LOCATION = "location"
        private const val LOCATION_TYPE = "location_type"
        private const val LOCATION_DATA = "location_data"
        private const val CATEGORY_TYPE = "category_type"
        private const val CATEGORY_FARE = "category_fare"
        private const val LATITUDE = "lat"
        private const val LONGITUDE = "lng"
        private const val PLACE_ID = "place_id"
        private const val ZONE_ID = "zone_id"
        private const val POINT_ID = "point_id"
        private const val PICKUP_TIME = "time"
        private const val PICKUP_MODE = "mode"
        private const val NOW = "now"
        private const val LATTER = "later"
    }

    /**
     * Order matters: the category id must be set first because loadCategoryConfig looks up config
     * by it and observeAllocation selects it.
     */
    init {
        categoryIdLive.value = servicesViewModel.categoryLive.value?.catId
        loadCategoryConfig()
        observeAllocation()
    }

    fun getSelectedItem(): BikePackageContents? {
        return selectedItem
    }

    fun getStatus(): String? {
        return pricingStatus
    }

    /**
     * Null attributes give false. A "upi_intent" subtype, matched case-insensitively, needs a UPI
     * package name; any other subtype is checked against the wallet utility's supported list.
     */
    private fun isInstrumentValid(attributes: InstrumentAttributes?): Boolean {
        return attributes?.run {
            if (attributes.subType.equals("upi_intent", true)) {
                return upiPackageName != null
            } else
                return WalletUtils.isSupportedInstrument(subType)
        } ?: false
    }

    fun getTextReason(): String? {
        return pricingTextReason
    }

    override fun getFareBreakUp(categoryId: String): FareBreakUp? {
        return null
    }

    override fun getPricingSection(categoryId: String): FareBreakUp? {
        return null
    }

    fun getCategoryMetadataLiveData(): LiveData<HashMap<String, CategoryMetadata>> {
        return categoryMetadataMap
    }

    fun getCategoryMetadata(): CategoryMetadataConfig? {
        return categoryMetadata2
    }

    fun getCategoryUrl(): String? {
        return categoryUrl
    }

    fun getCheckBoxConfig(): CheckBoxConfig? {
        return checkBoxConfig
    }

    /**
     * Prefers the coupon applied in the repo; when that code is null or empty it falls back to the
     * category info's coupon code, so a repo code "" with category code "X" returns "X".
     */
    override fun getAppliedCouponCode(): String? {
        val couponCode = getCouponCode()
        return if (couponCode.isNotNullOrEmpty())
            couponCode
        else
            getCategoryInfoValue()?.couponCode
    }

    fun getDeliveryInstructions():DeliveryInstructionConfig? = deliveryInstructions

    fun shouldFetchPricing(): Boolean {
        return true
    }

    /**
     * Only active observers are checked, so an observer that is registered but inactive does not
     * stop a second registration; clearData removes what this owner added.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        if (!repo.getPricingLiveData().hasActiveObservers())
            repo.getPricingLiveData().observe(this, EventObserver(::onPricingChanged))
    }

    override fun setCardCount(value: Int) {
    }

    fun getPickupLocation(): LiveData<LocationData> {
        return pickupLocationData
    }

    fun getDropLocation(): LiveData<LocationData> {
        return dropLocationData
    }
    fun getRouteMetadata(): LiveData<RouteMetadata> {
        return routeMetadata
    }

    override fun getCoupon(): CouponApplyResponse? {
        return repo.getAppliedCoupon()
    }

    fun getBenefitPoints(): List<String> {
        return specificationsConfig?.benefitPoints ?: emptyList()
    }

    /**
     * Returns null when either the category info or its strike text is missing.
     */
    fun getStrikeFareText(): String? {
        return getCategoryInfoValue()?.strikeText?.run {
            SpannableString(this).apply { setSpan(StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }.toString()
        }
    }

    // Falls back to an empty text and marks pricing as unavailable when no fare text is present
    fun getRightFareText(): String {
        // pricingEnabled stays false until the next SUCCESS pricing response sets it back to true.
        return getCategoryInfoValue()?.rightText?.let {
            return@let it
        } ?: run {
            pricingEnabled = false
            ""
        }
    }

    /**
     * Zero when there is no category info; after pricing it holds the value parseFare produced,
     * and buildPaymentData uses it as the payment amount.
     */
    fun getUpfrontFare(): Int {
        return getCategoryInfoValue()?.upfrontFare ?: 0
    }

    fun setFareId(fareId: String?) {
        this.fareId = fareId
    }

    /**
     * False for an unknown id and for every id before buildCategoryItems has run.
     */
    fun isOpenTextEnabled(id: Int): Boolean {
        return itemsById[id]?.enableOpenText ?: false
    }

    private fun getCategoryInfoValue(): CategoryInfo?{
        return categoryInfo
    }

    /**
     * Null when the pickup location cannot be converted into a direction location; otherwise the
     * note manager is searched with it.
     */
    private fun getPickupDirectionRoute(): PickupNotesResult? {
        val directionLocation = getPickupLocation().value.toPickupDirectionLocation()
        return if (ObjectsUtils.isNonNull(directionLocation)) {
            pickupDirectionNoteManager.searchPickupNotes(directionLocation!!)
        } else
            null
    }

    /**
     * Used both as the pricing request body in onCategoryChanged and as the allocation
     * repository's extra params in submitBooking, so both requests share one shape.
     */
    private fun buildAllocationParams(): HashMap<String, Any?> {
        val string = servicesViewModel.rideCategory
        // Preferred modes from the ride state win over the payment manager's params for the ride
        // category; the key is omitted when the result is null or empty.
        val paymentParams = rideState.preferredPaymentModesLive.value ?: paymentManager.getPaymentParams(string)
        val params = HashMap<String, Any?>()
        if (!paymentParams.isNullOrEmpty())
            params["preferred_instrument"] = paymentParams
        val pickupParams = HashMap<String, Any?>()
        // When there is no pickup location the "pickup" key is still sent, holding an empty map.
        getPickupLocation().value?.apply {
            pickupParams[LATITUDE] = latLng.a
            pickupParams[LONGITUDE] = latLng.b
            pickupParams[PLACE_ID] = this.placeId
            if (ObjectsUtils.isNotEmpty(this.zoneId))
                pickupParams[ZONE_ID] = this.zoneId!!
            if (ObjectsUtils.isNotEmpty(this.zonePointId))
                pickupParams[POINT_ID] = this.zonePointId!!
            if (!isSyncEnabled())
                // Pickup time is held in milliseconds and sent as whole seconds, e.g. 90500
                // becomes "90"; it is sent only for scheduled rides, while mode is sent either
                // way.
                pickupParams[PICKUP_TIME] = (pickupTime / 1000).toString()
            pickupParams[PICKUP_MODE] = if (isSyncEnabled()) NOW else LATTER
        }
        params["pickup"] = pickupParams
        // Drop coordinates are sent as strings, unlike the raw pickup values, as the single
        // waypoint; a missing location type is sent as -1.
        getDropLocation().value?.apply {
            val location = hashMapOf(
                LATITUDE to latLng.a.toString(),
                LONGITUDE to latLng.b.toString(),
                "type" to (type?.ordinal ?: -1),
                PLACE_ID to placeId
            )
            params["waypoints"] = listOf(location)
        }
        servicesViewModel.categoryLive.value?.catId?.let {
            // A single entry keyed by the current category id.
            params["category_metadata"] = hashMapOf(it to CategoryMetadata(true, true, false, null))
        }
        // Empty values are sent as explicit nulls so these four keys are always present;
        // submitBooking sets the same four values as packageId, packageType, tipPackageId and
        // tipPackageType.
        params["selected_package_id"] = if (ObjectsUtils.isEmpty(packageId)) null else packageId
        params["selected_package_type"] = if (ObjectsUtils.isEmpty(upsellType)) null else upsellType
        params["selected_tip_package_id"] = if (ObjectsUtils.isEmpty(pendingUpsellType)) null else pendingUpsellType
        params["selected_tip_package_type"] = if (ObjectsUtils.isEmpty(selectedCouponCode)) null else selectedCouponCode
        // Sent only when the amount is positive and pendingUpsellType is non-empty.
        if (fareMultiplier > 0.0 && ObjectsUtils.isNotEmpty(pendingUpsellType))
            params["tip_amount"] = fareMultiplier

        params["disable_update_consent"] = disableConsentCall
        params["profile"] = string
        // The code and its applicable categories are both added only when a coupon is applied in
        // the repo.
        val coupon = repo.getAppliedCoupon()
        if (coupon != null)
            params["coupon_code"] = coupon.code
        if (coupon != null)
            params["coupon_applicable_categories"] = coupon.applicableCategories
        val corpReasons = rideState.corpReasons
        // Only for corporate rides with reasons; the map is still sent empty when both the reason
        // and the expense code are empty.
        if (rideState.corpRide && corpReasons != null) {
            val corpDetails = HashMap<String, Any>()
            if (ObjectsUtils.isNotEmpty(corpReasons.reason))
                corpDetails["ride_reason"] = corpReasons.reason!!
            if (ObjectsUtils.isNotEmpty(corpReasons.expenseCode))
                corpDetails["corp_expense_code"] = corpReasons.expenseCode!!
            params["corporate"] = corpDetails
        }
        // False when there is no customer session.
        params["background_call"] = customerSession?.isBackgroundPricingCall ?: false
        return params
    }

    /**
     * A null response is dropped so that observers never receive an Event wrapping null.
     */
    private fun postAllocationFailure(failureResponse: AllocationFailureResponse?) {
        if (failureResponse != null) allocationFailure.value = Event(failureResponse)
    }

    private fun postAllocationSuccess(successResponse: AllocationModel?) {
        if (successResponse != null) allocationSuccess.value = Event(successResponse)
    }

    /**
     * The error code is not inspected; any failure clears the fare fields on the stored booking
     * data and empties the pricing live data.
     */
    private fun handleFailure(error: HttpsErrorCodes?) {
        clearBookingFare()
        clearPricingState()
    }

    /**
     * A null resource is ignored, and so is any state other than SUCCESS, FAILURE or LOADING. Each
     * of the three posts response.data to pricingDataLive, even when it is null.
     */
    private fun handlePricingResponse(response: Resource<PricingResponseData, HttpsErrorCodes>?) {
        if (response != null) {
            when (response.state) {
                "SUCCESS" -> {
                    pricingEnabled = true
                    customerSession?.isBackgroundPricingCall = false
                    response.data?.let { pricingResponse ->
                        pricingStatus = pricingResponse.status
                        pricingTextReason = pricingResponse.textReason
                        // The fare is looked up under the current category id and then the
                        // "default" key; if either is missing, the category info fields keep their
                        // old values.
                        val fare = pricingResponse.categoryMap?.get(categoryIdLive.value)?.pricing?.fare?.get("default")
                        fare?.let {
                            getCategoryInfoValue()?.let { info ->
                                info.upfrontFare = parseFare(it.value)
                            }
                            getCategoryInfoValue()?.rightText = it.fareText
                            getCategoryInfoValue()?.strikeText = it.strikeFareText
                            getCategoryInfoValue()?.fareDesc= it.fareDesc
                        }
                        // Replaced whenever the response carries data, even when no fare matched,
                        // so it can become null here.
                        fareId =pricingResponse.fareId
                    }
                    pricingDataLive.value = response.data
                }
                "FAILURE" -> {
                    pricingEnabled = false
                    handleFailure(response.error)
                    pricingDataLive.value = response.data
                }
                "LOADING" -> {
                    pricingEnabled = false
                    pricingDataLive.value = response.data
                }
                else -> {
                }
            }
        }
    }

    /**
     * Removes every observer this owner registered on the pricing live data, which lets
     * observeViewModel register again later.
     */
    override fun clearData() {
        repo.getPricingLiveData().removeObservers(this)
    }

    /**
     * Does nothing until both pickup and drop are set.
     */
    override fun refreshCategory() {
        if (pickupLocationData.value != null && dropLocationData.value != null) {
            val radioMode = pickupLocationData.value
            val currentLocation = this.currentLocation
            // Uses the configured accuracy level when it is positive, else 1000; e.g. with no
            // config, a current-location pickup with accuracy 1500 takes the low-GPS path.
            val poorGpsLocationThreshold = BookingRepository.getInstance().configurationLive.value?.mGpsAccuracyLevel?.takeIf { it > 0 }
                ?: 1000L
            if (radioMode != null && currentLocation != null && SearchLocationType.CURRENT == radioMode.type && currentLocation.accuracy > poorGpsLocationThreshold) {
                // categoryIds is reused to carry the latitude, longitude and accuracy strings,
                // which submitBooking passes on as the poor GPS location.
                categoryIds.run {
                    clear()
                    add(currentLocation.latitude.toString())
                    add(currentLocation.longitude.toString())
                    add(currentLocation.accuracy.toString())
                }
                // Must be set before submitBooking, which reads isReady into isProceedBooking.
                isReady = true
                selectRideCategory(categoryIdLive.value)
                submitBooking()
                saveState(buildCategoryBundle(BookingAllocationFragment.ScreenType.CATEGORY_SCREEN_LOW_GPS.name))
                pickupReady.value = true
            } else {
                // Both filters throw if the booking details live data has no value, since its
                // currency code is read with !!.
                val profile = rideState.rideCategory
                val instrumentFilter= InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(BookingRepository.getInstance().detailsLive.value!!.currencyCode)
                    .withCarCategory(categoryIdLive.value)
                    .withProfile(profile)
                    .build()
                val paymentOptionFilter =PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(BookingRepository.getInstance().detailsLive.value!!.currencyCode)
                    .withCarCategory(categoryIdLive.value)
                    .withPickupMode(if (isSyncEnabled()) "NOW" else "LATER")
                    .withProfile(profile)
                    .build()
                // With an addable setup, control passes to the payment manager and no booking is
                // submitted here; otherwise, with no options a dialog is shown, else the booking
                // resumes.
                if (paymentManager.hasAddableSetup(instrumentFilter, paymentOptionFilter ) && categoryIdLive.value != null){
                    paymentManager.startPayment(instrumentFilter, paymentOptionFilter, categoryIdLive.value, rideState.corpReasons, null)
                }else{
                    if (paymentManager.getOptionCount() <= 0) {
                        paymentManager.showNoInstrumentDialog()
                    } else {
                        resumeBooking()
                    }
                }
            }
        }
    }

    /**
     * No-op without a category id. submitBooking runs first so that the repository's booking data
     * holds the pickup location that is then copied into the saved bundle.
     */
    private fun resumeBooking(){
        if (categoryIdLive.value != null) {
            submitBooking()
            saveState(buildCategoryBundle(BookingAllocationFragment.ScreenType.CATEGORY_SCREEN.name))
            // The bundle gets the pickup's location type, the wrapped pickup and the device
            // location, and is then saved back through the allocation repository.
            allocationRepository?.bundle?.run {
                allocationRepository?.bookingData?.pickupLocation?.let {
                    putString(LOCATION_TYPE, it.locationType)
                    putParcelable(LOCATION_DATA, Parcels.wrap(it))
                    putParcelable(LOCATION, servicesViewModel.deviceLocation.value)
                }
                allocationRepository?.saveState(this)
            }
        }
    }

    /**
     * The built booking data and a fresh set of allocation params are both stored on the
     * allocation repository; when there is no repository, nothing is kept.
     */
    private fun submitBooking() {
        // Null for ride-now bookings; otherwise milliseconds are converted to a seconds string, as
        // in buildAllocationParams.
        val pickupTime = if (!isSyncEnabled()) (pickupTime / 1000).toString() else null
        val bookingData = BookingData.Builder()
            .run {
                pickupLocation(pickupLocationData.value)
                dropLocation(dropLocationData.value)
                dropLocationWayPoints(arrayListOf(dropLocationData.value))
                isProceedBooking(isReady)
                poorGpsLocationNew(categoryIds)
                categoryId(categoryIdLive.value)
                isRideNow(isSyncEnabled())
                pickupTime(pickupTime)
                corpRide(rideState.corpRide)
                paymentInstrument(paymentManager.buildAnalyticsParams())
                // Defaults keep the builder inputs non-null: drop mode "OPTIONAL", drop type -1,
                // and empty strings for the fare, surcharge and place ids.
                dropMode(getCategoryInfoValue()?.dropMode ?: "OPTIONAL")
                dropType(dropLocationData.value?.type?.ordinal ?: -1)
                eta(categorySubText)
                fareId(fareId)
                fare(getSelectedCategoryInfo()?.rightText ?: "")
                surchargeType(getSelectedCategoryInfo()?.surchargeType ?: "")
                surchargeValue(getSelectedCategoryInfo()?.surchargeOriginalValue ?: "")
                applicableSurchargeAmount(getSelectedCategoryInfo()?.surchargeApplicableValue ?: "")
                appliedCoupon(getAppliedCouponCode())
                placeId(dropLocationData.value?.placeId ?: "")
                pickUpPlaceId(pickupLocationData.value?.placeId ?: "")
                dropSkipMode(RideServiceViewModel.SkipPolicy.MANDATORY.name)
                zone(buildZoneData())
                suggestedLatLng(null)
                noOfSeats(repo.seatCount)
                bookAnyCategoryList(null)
                isBookAnyCategory(false)
                etaChallengeEnabled(false)
                bfseContactList(buildRiderList())
                bfseRiderDetail(buildRiderDetail())
                adOnCartId(null)
                insufficientOmBalanceTemplate(cityLive.value)
                pickupNoteDetails(getPickupDirectionRoute())
            }
        // Corporate expense code, comment and reason are added only when the ride state carries
        // corp reasons.
        rideState.corpReasons?.let {
            bookingData.corpExpenseCode(it.expenseCode)
            bookingData.corpRideComment(it.comment)
            bookingData.corpRideReason(it.reason)
        }

        bookingData.apply {
            packageId(packageId)
            packageType(upsellType)
            tipPackageId(pendingUpsellType)
            tipPackageType(selectedCouponCode)
            updateConsentDisabled(disableConsentCall)
            orderMetadata(orderMetadata)
        }
        allocationRepository?.bookingData = bookingData.build()
        allocationRepository?.extraParams = buildAllocationParams()
    }

    // Every contact except the first one and the selected rider
    private fun buildRiderList(): List<CreateBookingRequest.RiderInfo> {
        val riderList = ArrayList<CreateBookingRequest.RiderInfo>()
        val contacts = rideState.contacts
        val contactIndex = rideState.contactIndex
        if (contacts.isNotEmpty()) {
            val size = contacts.size
            for (i in 0 until size) {
                // With four contacts and contactIndex 2, indices 1 and 3 are added.
                if (i != 0 && i != contactIndex) {
                    val riders = CreateBookingRequest.RiderInfo()
                    riders.name = contacts[i].contactName
                    riders.phone = contacts[i].contactNumber
                    riderList.add(riders)
                }
            }
        }
        return riderList
    }

    /**
     * Returns an empty RiderInfo when there are no contacts; otherwise contactIndex must be within
     * the list's bounds or the lookup throws.
     */
    private fun buildRiderDetail(): CreateBookingRequest.RiderInfo {
        val riders = CreateBookingRequest.RiderInfo()
        val riderList = rideState.contacts
        if (riderList.isNotEmpty()) {
            val details = rideState.contacts[rideState.contactIndex]
            riders.name = details.contactName
            riders.phone = details.contactNumber
        }
        return riders
    }

    override fun onCategoryChanged() {
        // Pricing is fetched only when both addresses are complete; the device location is read
        // with !!, so a missing one throws.
        pickupLocationData.value?.takeIf { it.isLocationAddressComplete() && dropLocationData.value?.isLocationAddressComplete() == true }?.let {
            val params = buildAllocationParams()
            val deviceLocation = servicesViewModel.deviceLocation.value
            repo.fetchPricing(params, deviceLocation!!, HashMap())
        }
    }

    /**
     * Observers then receive null and must handle it.
     */
    fun clearAllocationResults() {
        allocationSuccess.value = null
        allocationFailure.value = null
    }

    /**
     * Runs from init; when there is no allocation repository, neither result is observed.
     */
    private fun observeAllocation() {
        selectRideCategory(categoryIdLive.value)
        allocationRepository?.allocationModel?.observe(this, postAllocationSuccess())
        allocationRepository?.allocationFailure?.observe(this, postAllocationFailure())
    }

    private fun postAllocationSuccess():(successResponse:AllocationModel?)->Unit{
        return {
            postAllocationSuccess(it)
        }
    }

    private fun postAllocationFailure():(failureResponse:AllocationFailureResponse?)->Unit{
        return {
            postAllocationFailure(it)
        }
    }

    private fun onPricingChanged(response: Resource<PricingResponseData, HttpsErrorCodes>?) {
        handlePricingResponse(response)
    }

    /**
     * Runs once at construction, so later configuration updates are not picked up. It is a no-op
     * when the configuration, its summary map or the entry for this category is missing, and the
     * fields then stay null.
     */
    private fun loadCategoryConfig() {
        BookingRepository.getInstance().configurationLive.value?.run {
            categoryFeatureSummaryConfig?.let { map ->
                map[categoryIdLive.value]?.apply {
                    // The this@ qualifiers are needed because the config entry has properties with
                    // the same names.
                    this@BikeCategoryViewModel.deliveryInstructions= this.deliveryInstructions
                    this@BikeCategoryViewModel.checkBoxConfig = this.checkBoxConfig
                    categoryMetadata2 = this.categoryMetadata
                    this@BikeCategoryViewModel.specificationsConfig = this.specificationsConfig
                }
            }
        }
    }

    /**
     * With base B, device density D and image path P, the URL becomes B + D + "/" + P. The fare
     * comes from the ride state's category live data, which must be non-null.
     */
    private fun buildCategoryBundle(s: String): Bundle {
        val bundle = Bundle()
        bundle.putString(SOURCE, s)
        val baseUrl = getIconBaseUrl()
        val path = getMerchandisingItem(categoryIdLive.value)?.imageUrl
        if (ObjectsUtils.isNotEmpty(baseUrl) && ObjectsUtils.isNotEmpty(path)) {
            categoryUrl = baseUrl + DeviceInfo.getDeviceDensity() + "/" + path
            bundle.putString(CATEGORY_URL, categoryUrl)
        }
        bundle.putString(CATEGORY_TYPE, categoryIdLive.value)
        bundle.putInt(CATEGORY_FARE, rideState.categoryLive.value!!.upfrontFare)
        return bundle
    }

    override fun showUpsellSheet() {
    }

    override fun showBlockerSheet() {
    }

    override fun setPricingLoading(status: Boolean) {
    }

    /**
     * Ids are positions in the config list, so skipping an empty name leaves gaps: items [a, "",
     * c] get ids 0 and 2.
     */
    fun buildCategoryItems(): List<BikePackageContents> {
        val items = ArrayList<BikePackageContents>()
        categoryMetadata2?.items?.forEachIndexed { index: Int, item: CategoryMetadataConfigItem ->
            if (item.name.isNotNullOrEmpty())
                items.add(BikePackageContents(index, item.name!!, item.name, item.img, item.isOpenTextEnabled, item.checked))
        }
        itemsById.clear()
        items.forEach { itemsById[it.id] = it }
        return items
    }

    /**
     * Null when no instrument is selected or its attributes fail isInstrumentValid. The amount is
     * the upfront fare as a Double, e.g. 120 becomes 120.0, and the customer session must be
     * non-null.
     */
    fun buildPaymentData(): PaymentData? {
        val sessionToken = paymentManager.getSelectedInstrument()
        return sessionToken?.run {
            if (isInstrumentValid(attributes)) {
                PaymentData.Builder()
                    .instrumentId(instrumentId!!)
                    .instrumentType(attributes.subType!!)
                    .upiPackageName(attributes.upiPackageName)
                    .amount(getUpfrontFare().toDouble())
                    .currency(customerSession!!.currencyCode)
                    .build()
            } else
                null
        }
    }

    /**
     * Returns null unless there is a payment result with instruments, a non-empty instrument type
     * and id, and a non-empty JSON payload for the instrument found under that id.
     */
    fun buildPaymentSdkDetail(paymentData: PaymentData?, bookingId: String?, categoryId: String?): PaymentSdkDetail? {
        val paymentInstrumentId = paymentData?.instrumentId
        val validId = paymentInstrumentId

        val paymentDetailsWrapper = BookingRepository.getInstance().paymentResultLive.value
        if (ObjectsUtils.isNonNull(paymentDetailsWrapper)) {
            if (ObjectsUtils.isNotEmptyMap(paymentDetailsWrapper!!.instruments) && ObjectsUtils.isNotEmpty(paymentData?.instrumentType) && ObjectsUtils.isNotEmpty(validId)) {

                val instrument = paymentDetailsWrapper.instruments!![validId]
                val instrumentId = PaymentInstrumentUtils.ensureInstrumentId(instrument, validId!!)
                val payload = PaymentInstrumentUtils.instrumentToJson(instrumentId)
                if (ObjectsUtils.isNotEmpty(payload)) {
                    // The user id comes from the app's data manager and the mobile number from the
                    // booking repository's contact live data.
                    val userId = (OlaApp.appContext as OlaApp).getDataManager().getUserInfo().getUserId()
                    val mobile = BookingRepository.getInstance().contactLive.value

                    return PaymentSdkDetail(
                        CardIntentMode.ADVANCE_PAYMENT,
                        paymentData!!.amount.toString(),  // upfront fare
                        payload!!, // payload
                        null,
                        paymentData.instrumentType!!,
                        validId,
                        PaymentSdkIntripDetail(bookingId, categoryId, userId, mobile)
                    )

                }
            }
        }
        return null
    }

    fun setPickupLocation(location: LocationData?) {
        this.pickupLocationData.value = location
    }

    fun setDropLocation(location: LocationData?){
        this.dropLocationData.value = location
    }

    override fun setRouteMetadata(routeMetadata: RouteMetadata?) {
        this.routeMetadata.value = routeMetadata
    }
    fun setServiceId(serviceId: String?) {
        this.serviceId.value = serviceId
    }

    fun setCategoryMetadataMap(serviceId: HashMap<String, CategoryMetadata>?) {
        this.categoryMetadataMap.value = serviceId
    }

    fun setSelectedItem(item: BikePackageContents?) {
        this.selectedItem = item
    }

    /**
     * Reads only the repo's applied coupon; getAppliedCouponCode adds the category fallback.
     */
    override fun getCouponCode(): String? {
        return repo.getAppliedCoupon()?.code
    }

    fun getAllocationSuccess(): LiveData<Event<AllocationModel>> {
        return allocationSuccess
    }

    fun getAllocationFailure(): LiveData<Event<AllocationFailureResponse>> {
        return allocationFailure
    }

    fun isPricingEnabled(): Boolean {
        return pricingEnabled
    }

    override fun isBookingActive(): Boolean {
        return true
    }

    override fun isCabAvailable(): Boolean {
        return false
    }

    override fun setCategoryConsent(token: String, isAvailabilityForceCall: Boolean) {

    }

    override fun setLoading(isToEnablePricingCall: Boolean) {

    }

    override fun updateFare(tipPackageId: String?, tipPackageType: String?, amount: Double) {

    }

    fun getBookingData(): BookingData? {
        return allocationRepository?.bookingData
    }

    /**
     * Mutates the booking data stored on the allocation repository, with a null fare text becoming
     * ""; no-op when there is none.
     */
    fun updateFare(fareId: String?, fareText: String?) {
        getBookingData()?.apply {
            updateFareText(fareText ?: "")
            updateFareId(fareId)
        }
    }

    /**
     * Each assignment notifies observers on its own, so between the two the pickup already holds
     * the old drop while the drop is unchanged.
     */
    fun swapLocations() {
        val pickLocation = this.pickupLocationData.value
        val dropLocation = this.dropLocationData.value
        this.pickupLocationData.value = dropLocation
        this.dropLocationData.value = pickLocation

    }

    fun setOrderMetadata(orderMetadata: CreateBookingRequest.OrderMetadata?){
        this.orderMetadata = orderMetadata
    }

    /**
     * Resets the fare id, fare text and surcharge fields on the stored booking data; handleFailure
     * calls this on every pricing failure.
     */
    fun clearBookingFare() {
        getBookingData()?.apply {
            updateFareText("")
            updateFareId(null)
            updateSurchargeValue(null)
            updateSurchargeType(null)
            updateApplicableSurchargeAmount(null)
        }
    }

    /**
     * Observers of the pricing live data receive null.
     */
    fun clearPricingState() {
        pricingDataLive.value = null
    }

}
