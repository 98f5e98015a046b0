/*
 * Backs the track-ride screen. It keeps the latest track response, which callers hand in through
 * setTrackResponse, plus a shimmer flag. From these two it renders the in-ride engagement card
 * into one reused compose store. Card taps reach the nested listener, which launches deeplink
 * navigation and a trivia refresh on the main dispatcher; the refresh result updates the card
 * again. Purchase, re-allotment and cancel requests run in viewModelScope and publish their
 * outcome through LiveData. Booking-based calls send no booking_id until a track response has been
 * set.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.composeui.models.track.ExpandedStateCta
import com.lorvinor.composeui.models.track.ExpandedStatePrompt
import com.lorvinor.composeui.models.track.InRideConfigStyles
import com.lorvinor.composeui.models.track.InRideEngagementData
import com.lorvinor.composeui.models.track.InRideEngagementStore
import com.lorvinor.customer.model.BasicResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.RideCancelResponse
import com.lorvinor.customer.model.communication_hub.PostCallParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yoda.extensions.StringUtils
import yoda.rearch.core.BookingRepository as AppRepository
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.UniqueContentLiveData
import yoda.rearch.core.rideservice.BookingRepository
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.api.ReallotApi
import yoda.rearch.core.rideservice.api.RideCancelApi
import yoda.rearch.core.rideservice.cancelworkflow.CancellationWorkFlowViewModel
import yoda.rearch.core.rideservice.cancelworkflow.TripDetailsCallerSource
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo
import yoda.rearch.models.dto.deeplink.DeeplinkNavigationInfo
import yoda.rearch.models.track.InRideEngagementCardExpandedViewCta
import yoda.rearch.models.track.InRideEngagementCardPrompt
import yoda.rearch.models.track.RideEngagement
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

/**
 * serviceVM is read only for its current device location, which feeds the trivia refresh
 * coordinates.
 */
class TrackViewModelKt constructor(private val serviceVM: RideServiceViewModel) :
    ViewModel() {

    // Ride engagement flow types and request keys
    private val mapFlowType: String by lazy { "map" }

    private val feedFlowType: String by lazy { "feed" }

    /**
     * This flow type counts as eligible for both the feed check and the map check.
     */
    private val feedAndMapFlowType: String by lazy { "feed_and_map" }

    /**
     * Passed as the flow type of every DeeplinkNavigationInfo built by navigateToDeeplinkDetails.
     */
    private val inRideEngagementFlowType: String by lazy { "in_ride_engagement" }

    /**
     * Used as the analytics and request source when the card is dismissed, which triggers a
     * refresh with the loader shown.
     */
    private val refreshKey: String by lazy { "refresh" }

    private val promptClickKey: String by lazy { "prompt_click" }

    /**
     * userLatKey and userLngKey carry the device coordinates in trivia refresh params, and are
     * added only when a location is known.
     */
    private val userLatKey: String by lazy { "user_lat" }

    private val userLngKey: String by lazy { "user_lng" }

    /**
     * Holds the text of the tapped prompt. When it is present, a successful refresh does not
     * replace the card contents.
     */
    private val prefilledPromptKey: String by lazy { "prefilled_prompt" }

    private val trackRideAnalytics by lazy { TrackRideAnalytics() }

    private val trackApiRepository by lazy {
        // The API service comes from the app-wide repository singleton and is created only on
        // first use.
        val api: RideCancelApi = AppRepository.getInstance().createService(RideCancelApi::class.java)
        TrackApiRepository(api)
    }

    /**
     * Reads configurationResponse at its first access, so it uses whatever configuration the
     * profile held then.
     */
    val cancelWorkflow: CancellationWorkFlowViewModel by lazy {
        CancellationWorkFlowViewModel(
            TripDetailsCallerSource.TRACK_RIDE,
            configurationResponse,
            CancellationWorkFlowAnalytics()
        )
    }

    private val rideService by lazy {
        val api: ReallotApi = AppRepository.getInstance().createService(ReallotApi::class.java)
        BookingRepository(api)
    }

    /**
     * A lazy snapshot of detailsLive's value at first access. If it is null then, it and
     * configurationResponse stay null for the life of this ViewModel, and later profile updates
     * are not seen.
     */
    private val customerProfile by lazy { AppRepository.getInstance().detailsLive.value }
    private val configurationResponse by lazy { customerProfile?.configurationResponse }

    private val inRideEngagmentCardListener by lazy { InRideEngagementListener(this) }

    /**
     * A single store instance is created. Every card update mutates it and returns it, so each
     * Event published for the card carries this same object.
     */
    private val inRideEngagementViewModel by lazy {
        InRideEngagementStore(
            inRideEngagmentCardListener
        )
    }

    // Shows the loading shimmer on the engagement card while a refresh is running
    private var isShimmerLoading = false

    /**
     * Shared by the getters, the listener and triviaRefresh, which re-renders from its
     * rideEngagment whenever it has no fresh data.
     */
    private var trackResponse: TrackResponseModel? = null

    /**
     * Re-renders from the stored response using the current shimmer flag, and returns the store.
     */
    fun refreshInRideEngagement() = updateInRideEngagementCard(trackResponse?.rideEngagment)

    /**
     * Returns the current value of bookingIdLive. The cancel calls send this value with their
     * requests.
     */
    fun getAccessToken() = AppRepository.getInstance().bookingIdLive.value

    fun getBookingId() = trackResponse?.bookingDetails?.bookingId

    fun getUserId() = AppRepository.getInstance().contactLive.value

    fun getTrackResponse() = trackResponse

    fun setTrackResponse(s: TrackResponseModel?) {
        this.trackResponse = s
    }

    /**
     * Booking details take precedence over the cab details. If the cab category is "X" and
     * bookingDetails exists with a null categoryId, the result is null, because the second block
     * overwrites the first. The result is null when no response is set.
     */
    fun getCategoryId(): String? {
        val response = trackResponse
        var categoryId: String? = null
        if (ObjectsUtils.isNonNull(response)) {
            if (ObjectsUtils.isNonNull(response?.allocatedCabDetails)) {
                response?.allocatedCabDetails?.let {
                    categoryId = it.category
                }
            }
            if (ObjectsUtils.isNonNull(response?.bookingDetails)) {
                response?.bookingDetails?.let {
                    categoryId = it.categoryId
                }
            }
        }
        return categoryId
    }

    /**
     * Returns false when the response, its configuration or the flag is missing.
     */
    fun isPreAuthDropEnabled(): Boolean {
        val response = trackResponse
        return if (response?.bookingConfiguration?.enableUpdateFields?.isPreAuthForDropEnabled != null) {
            response.bookingConfiguration?.enableUpdateFields?.isPreAuthForDropEnabled ?: false
        } else {
            false
        }
    }

    /**
     * True only for flow type "feed" or "feed_and_map" with an engagement present. A null response
     * gives false.
     */
    fun isFeedFlowEligible(trackResponse: TrackResponseModel?): Boolean {
        return trackResponse != null
                && StringUtils.isNotEmpty(trackResponse.rideEngagmentFlowType)
                && StringUtils.isNotNull(trackResponse.rideEngagment)
                && listOf(feedFlowType, feedAndMapFlowType)
            .contains(trackResponse.rideEngagmentFlowType)
    }

    /**
     * The map counterpart, which accepts "map" or "feed_and_map". The caller must pass a non-null
     * response.
     */
    fun isFeedAndMapFlowEligible(trackResponse: TrackResponseModel): Boolean {
        return StringUtils.isNotEmpty(trackResponse.rideEngagmentFlowType)
                && StringUtils.isNotNull(trackResponse.rideEngagment)
                && listOf(mapFlowType, feedAndMapFlowType)
            .contains(trackResponse.rideEngagmentFlowType)
    }

    /**
     * Each pair exposes a private mutable holder through a read-only LiveData property.
     */
    private val deeplinkLiveData = MutableLiveData<BasicResponse?>()
    val deeplinkLiveDataResult: LiveData<BasicResponse?> = deeplinkLiveData

    private val purchaseErrorLiveData = MutableLiveData<HttpsErrorCodes?>()
    val purchaseError: LiveData<HttpsErrorCodes?> = purchaseErrorLiveData

    /**
     * Values are wrapped in Event so the stream can carry a cleared Event(null).
     */
    private val rideEngagementLiveData = MutableLiveData<Event<RideEngagement?>>()
    val rideEngagement: LiveData<Event<RideEngagement?>> = rideEngagementLiveData

    private val deeplinkEvents = MutableLiveData<Event<DeeplinkNavigationInfo?>>()
    val deeplinkEventsResult: LiveData<Event<DeeplinkNavigationInfo?>> = deeplinkEvents

    private val inRideEngagementLiveData = MutableLiveData<Event<InRideEngagementStore?>>()
    val inRideEngagementResult: LiveData<Event<InRideEngagementStore?>> = inRideEngagementLiveData

    private val basicResponseLiveData: UniqueContentLiveData<BasicResponse?> =
        UniqueContentLiveData()
    val basicResponse: UniqueContentLiveData<BasicResponse?> = basicResponseLiveData

    private val reAllotmentErrorLiveData: MutableLiveData<Event<HttpsErrorCodes?>> =
        MutableLiveData()
    val reAllotmentError: LiveData<Event<HttpsErrorCodes?>> = reAllotmentErrorLiveData

    private val rideCancelLiveData: UniqueContentLiveData<RideCancelResponse?> =
        UniqueContentLiveData()
    val rideCancel: UniqueContentLiveData<RideCancelResponse?> = rideCancelLiveData

    private val cancelStatusLiveData: UniqueContentLiveData<TrackRideInfo?> = UniqueContentLiveData()
    val cancelStatus: UniqueContentLiveData<TrackRideInfo?> = cancelStatusLiveData

    /**
     * Uses postValue, so it can be called off the main thread. The value is applied later, not
     * immediately.
     */
    fun clearRideEngagement() {
        rideEngagementLiveData.postValue(Event(null))
    }

    fun clearPurchaseState() {
        deeplinkLiveData.postValue(null)
        purchaseErrorLiveData.postValue(null)
    }

    /**
     * Resets the purchase and engagement streams as the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        clearPurchaseState()
        clearRideEngagement()
    }

    /**
     * Returns null when the service ViewModel has no device location yet.
     */
    private fun getUserLocation(): LatLng? {
        val location = serviceVM.deviceLocation.value
        location?.let {
            return LatLng(location.latitude, location.longitude)
        }
        return null
    }

    /**
     * Reads the isShimmerLoading field rather than taking it as a parameter, so callers set the
     * flag before calling this.
     */
    private fun updateInRideEngagementCard(
        rideEngagement: RideEngagement?,
    ): InRideEngagementStore {
        inRideEngagementViewModel.updateData(
            toInRideEngagementCard(
                rideEngagement,
                isShimmerLoading
            )
        )
        return inRideEngagementViewModel
    }

    /**
     * Receives callbacks from the compose card. fromFeedCard is turned into the "feed" or "map"
     * label for analytics.
     */
    class InRideEngagementListener(private val viewModel: TrackViewModelKt) :
        com.lorvinor.composeui.models.track.InRideEngagementListener {

        override fun onCtaClick(
            source: String,
            cta: ExpandedStateCta?,
            fromFeedCard: Boolean,
        ) {
            // The analytics event fires before the coroutine starts. A null CTA records the click
            // and does nothing else.
            viewModel.trackRideAnalytics.trackCardClicked(if (fromFeedCard) "feed" else "map")
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                cta?.let {
                    viewModel.navigateToDeeplinkDetails(
                        cta.key,
                        cta.staticParams
                    )
                }
            }
        }

        /**
         * Refreshes with no prefilled prompt and the loader on, so the card shows the shimmer
         * until the request settles.
         */
        override fun onDismiss(fromFeedCard: Boolean) {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.trackRideAnalytics.trackRefreshClicked(if (fromFeedCard) "feed" else "map")
                val bookingId = viewModel.getTrackResponse()?.bookingDetails?.bookingId
                viewModel.triviaRefresh(bookingId, null, viewModel.refreshKey, true)
            }
        }

        override fun onPromptClick(
            prompt: ExpandedStatePrompt?,
            fromFeedCard: Boolean,
        ) {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.navigateToDeeplinkDetails(prompt?.key, prompt?.staticParams)
                // The first entry of the prompt's params becomes the prefilled prompt. For
                // example, {"q": "Who?"} sends "Who?". With several entries, the one chosen
                // depends on HashMap iteration order.
                val promptKey = prompt?.staticParams?.keys?.firstOrNull()
                val promptValue = promptKey?.let { key -> prompt?.staticParams?.get(key) }
                val bookingId = viewModel.getTrackResponse()?.bookingDetails?.bookingId
                val source = viewModel.promptClickKey
                viewModel.triviaRefresh(bookingId, promptValue, source)
            }
            // Runs at once, outside the coroutine, so it is recorded before the navigation and the
            // refresh happen.
            viewModel.trackRideAnalytics.trackPromptClicked(
                if (fromFeedCard) "feed" else "map",
                prompt?.text
            )
        }
    }

    /**
     * A missing CTA becomes an empty key and empty params, and navigateToDeeplinkDetails ignores
     * an empty key.
     */
    private fun toComposeCta(data: InRideEngagementCardExpandedViewCta?) =
        if (data == null) ExpandedStateCta("", hashMapOf()) else ExpandedStateCta(
            key = data.key,
            staticParams = data.staticParams
        )

    /**
     * Missing prompts map to an empty list, so the card never gets null prompts.
     */
    private fun toComposePrompts(data: List<InRideEngagementCardPrompt>?) = data?.map { prompt ->
        ExpandedStatePrompt(
            text = prompt.text,
            key = prompt.key,
            staticParams = prompt.staticParams
        )
    } ?: emptyList()

    /**
     * A null engagement still gives a card, with null texts, no prompts, an empty CTA and
     * newScreensAvailable false. Its styles come from the cached configuration.
     */
    private fun toInRideEngagementCard(
        rideEngagement: RideEngagement?,
        isShimmerLoading: Boolean,
    ) = InRideEngagementData(
        imgUrl = rideEngagement?.imgUrl,
        header = rideEngagement?.header,
        prompts = toComposePrompts(rideEngagement?.prompts),
        cta = toComposeCta(rideEngagement?.cta),
        newScreensAvailable = rideEngagement?.newScreensAvailable ?: false,
        errorMessage = rideEngagement?.errorMessage,
        configStyles = InRideConfigStyles(
            retryImgUrl = configurationResponse?.inRideEngagementStyle?.retryImgUrl,
            feedBgColor = configurationResponse?.inRideEngagementStyle?.feedBgColor,
            redirectionImageUrl = configurationResponse?.inRideEngagementStyle?.redirectionImageUrl,
            redirectionSelectedImageUrl = configurationResponse?.inRideEngagementStyle?.redirectionSelectedImageUrl
        ),
        isShimmerLoading = isShimmerLoading
    )

    /**
     * Navigates only when the key is non-empty and appears in the configuration's
     * redirectionMetadata. Otherwise nothing is emitted.
     */
    private fun navigateToDeeplinkDetails(key: String?, staticParams: HashMap<String, String>?) {
        // Launching on Main allows deeplinkEvents to be set directly instead of posted.
        viewModelScope.launch(Dispatchers.Main) {
            if (key != null
                && StringUtils.isNotEmpty(key)
                && AppRepository.getInstance().configurationLive?.value?.redirectionMetadata?.containsKey(
                    key
                ) == true
            ) {
                // The card's params go in first, then the configured static params overwrite them
                // on duplicate keys. For example, card {a:1} and config {a:2,b:3} merge to
                // {a:2,b:3}.
                val mergedParams =
                    hashMapOf<String, String>()
                staticParams?.let {
                    mergedParams.putAll(it)
                }

                AppRepository.getInstance().configurationLive?.value?.redirectionMetadata?.get(
                    key
                )?.postParams?.staticParams?.let {
                    mergedParams.putAll(it)
                }

                AppRepository.getInstance().configurationLive?.value?.redirectionMetadata?.get(
                    key
                )?.let {
                    // Dynamic params come only from the configuration, while static params are the
                    // merged map.
                    PostCallParams(
                        dynamicParams = it.postParams?.dynamicParams,
                        staticParams = mergedParams
                    ).also { postParams ->
                        DeeplinkNavigationInfo(
                            it.redirectionUrl,
                            true,
                            it.httpMethod,
                            postParams,
                            inRideEngagementFlowType,
                            null
                        ).also { deeplinkInfo ->
                            deeplinkEvents.value = Event(deeplinkInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches fresh engagement content for the booking and renders it, or restores the stored
     * engagement when no usable content arrives.
     */
    private suspend fun triviaRefresh(
        bookingId: String?,
        prefilledPrompt: String?,
        source: String,
        showLoader: Boolean = false,
    ) {
        trackRideAnalytics.trackTriviaRefreshCalled(source, prefilledPrompt)
        // The shimmer is drawn over the stored engagement before the network call, so the user
        // sees loading right away.
        if (showLoader) {
            isShimmerLoading = true
            updateInRideEngagementCard(trackResponse?.rideEngagment)
        }

        // booking_id, the prefilled prompt and the coordinates are each sent only when available.
        val params = hashMapOf<String, String>()
        bookingId?.let {
            params["booking_id"] = it
        }
        val userLocation = getUserLocation()
        prefilledPrompt?.let {
            params[prefilledPromptKey] = it
        }
        userLocation?.let {
            params[userLatKey] = it.latitude.toString()
            params[userLngKey] = it.longitude.toString()
        }
        val response = trackApiRepository.triviaRefresh(params)
        // A null response or any other state clears the shimmer and re-renders the card only
        // when showLoader was set.
        when (response?.state) {
            "FAILURE" -> {
                isShimmerLoading = false
                trackRideAnalytics.trackTriviaRefreshResult("failure", newScreensAvailable = false, promptsSize = 0)
                updateInRideEngagementCard(trackResponse?.rideEngagment)
            }

            "SUCCESS" -> {
                // The shimmer flag is cleared, but with a prefilled prompt the card is not
                // re-rendered here.
                isShimmerLoading = false
                val rideEngagement = response.data
                val isNewScreenAvailable = rideEngagement?.newScreensAvailable ?: false
                val promptCount = rideEngagement?.prompts?.size ?: 0
                trackRideAnalytics.trackTriviaRefreshResult(
                    "success",
                    newScreensAvailable = isNewScreenAvailable,
                    promptsSize = promptCount
                )
                // A prompt-driven refresh only records analytics. The card and rideEngagement stay
                // as they were.
                if (prefilledPrompt.isNullOrBlank()) {
                    // New content is published only when it has a non-empty header. It is not
                    // written back into trackResponse, so later renders from the stored response
                    // go back to the older engagement.
                    if (StringUtils.isNotNull(rideEngagement) && StringUtils.isNotEmpty(rideEngagement?.header)) {
                        rideEngagementLiveData.setValue(Event(rideEngagement))
                        updateInRideEngagementCard(rideEngagement)
                    } else if (showLoader) {
                        updateInRideEngagementCard(trackResponse?.rideEngagment)
                    }
                }
            }

            else -> if (showLoader) {
                isShimmerLoading = false
                updateInRideEngagementCard(trackResponse?.rideEngagment)
            }
        }

    }

    /**
     * Results go to deeplinkLiveDataResult on success or to purchaseError otherwise. A null record
     * or an unknown state becomes an error with the empty-response message.
     */
    fun updatePurchase(bookingId: String?, paymentPopupCard: TrackResponseModel.PaymentPopupCard?) {
        viewModelScope.launch(Dispatchers.Main) {
            val params = hashMapOf<String, String>()
            bookingId?.let {
                params["booking_id"] = it
            }
            // The instrument type comes from the popup card's button and is sent only if set.
            paymentPopupCard?.btnActionInstrumentType?.let {
                params["instrument_type"] = it
            }
            val record = trackApiRepository.updatePurchase(params)

            when (record?.state) {
                "FAILURE" -> {
                    purchaseErrorLiveData.value = record.error
                }

                "SUCCESS" -> {
                    deeplinkLiveData.value = record.data
                } else -> {
                purchaseErrorLiveData.value = HttpsErrorCodes().also {
                    it.reason = HttpsErrorCodes.EMPTY_RESPONSE_STATUS_MESSAGE
                }
            }
            }
        }
    }

    /**
     * Always sends source "track_ride". Success publishes to basicResponse, and any other outcome
     * publishes an Event-wrapped error to reAllotmentError.
     */
    fun makeBookingReAllotmentApiCall(reason: String?) {
        viewModelScope.launch(Dispatchers.Main) {
            val params = hashMapOf<String, String>()
            getBookingId()?.let {
                params["booking_id"] = it
            }

            params["source"] = "track_ride"
            getUserId()?.let {
                params["user_id"] = it
            }
            reason?.let {
                params["reason"] = it
            }
            val record = rideService.bookingReAllotment(params)
            when (record?.state) {
                "FAILURE" -> {
                    reAllotmentErrorLiveData.value = Event(
                        record.error
                    )
                }

                "SUCCESS" -> {
                    basicResponseLiveData.setValue(record.data)
                } else -> {
                // A null record or an unknown state is reported with the empty-response message.
                reAllotmentErrorLiveData.value = Event(HttpsErrorCodes().also {
                    it.reason = HttpsErrorCodes.EMPTY_RESPONSE_STATUS_MESSAGE
                })
            }
            }
        }
    }

    /**
     * reason and source are always sent, while the other params are sent only when present. A null
     * response or an unrecognised state publishes nothing.
     */
    fun makeCancelCall(reason: String, reasonText: String?, source: String) {
        viewModelScope.launch(Dispatchers.Main) {
            val params = hashMapOf<String, String>()
            getBookingId()?.let {
                params["booking_id"] = it
            }

            params["reason"] = reason
            reasonText?.let {
                params["reason_text"] = it
            }
            params["source"] = source
            getUserId()?.let {
                params["user_id"] = it
            }

            val response = trackApiRepository.cancelRide(params, getAccessToken())
            when (response?.state) {
                "LOADING" -> {

                }

                "FAILURE" -> {
                    // A failure with no error body still publishes a FAILURE TrackRideInfo, only
                    // without a title or subtitle.
                    val error = response.error
                    TrackRideInfo(
                        "cancel_ride",
                        TrackRideInfo.ResultStatus.FAILURE
                    ).apply {
                        if (ObjectsUtils.isNonNull(error)) {
                            error?.let { this.title = it.header }
                            error?.let { this.subtitle = it.text }
                        }
                        cancelStatusLiveData.value = this
                    }

                }

                "SUCCESS" -> {
                    // A transport success still counts as failed unless the body status equals
                    // "SUCCESS", ignoring case. A null body publishes nothing.
                    val cancelResponse = response.data
                    if (cancelResponse != null) {
                        if ("SUCCESS".equals(cancelResponse.status, ignoreCase = true)) {
                            rideCancelLiveData.value = cancelResponse
                        } else {
                            TrackRideInfo(
                                "cancel_ride",
                                TrackRideInfo.ResultStatus.FAILURE
                            ).apply {
                                this.title = cancelResponse.header
                                this.subtitle = cancelResponse.text
                                cancelStatusLiveData.value = this
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same outcome handling as makeCancelCall, but every param is optional, and a
     * cancellation_id is included when given.
     */
    fun makeDynamicCancelCall(
        reason: String?,
        source: String?,
        cancellationId: String?,
        reasonText: String?,
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            val params = hashMapOf<String, String>()
            getBookingId()?.let {
                params["booking_id"] = it
            }

            cancellationId?.let {
                params["cancellation_id"] = it
            }
            reason?.let {
                params["reason"] = it
            }
            source?.let {
                params["source"] = it
            }
            getUserId()?.let {
                params["user_id"] = it
            }
            reasonText?.let {
                params["reason_text"] = it
            }
            val response = trackApiRepository.dynamicCancelRide(params, getAccessToken())
            // LOADING is ignored and a null or unrecognised state publishes nothing, as in
            // makeCancelCall.
            when (response?.state) {
                "LOADING" -> {

                }

                "FAILURE" -> {
                    val error = response.error
                    TrackRideInfo(
                        "cancel_ride",
                        TrackRideInfo.ResultStatus.FAILURE
                    ).apply {
                        if (ObjectsUtils.isNonNull(error)) {
                            error?.let { this.title = it.header }
                            error?.let { this.subtitle = it.text }
                        }
                        cancelStatusLiveData.value = this
                    }

                }

                "SUCCESS" -> {
                    val cancelResponse = response.data
                    if (cancelResponse != null) {
                        if ("SUCCESS".equals(cancelResponse.status, ignoreCase = true)) {
                            // Only a body whose status is "SUCCESS" reaches rideCancel. Other
                            // statuses become a FAILURE TrackRideInfo built from the body's header
                            // and text.
                            rideCancelLiveData.value = cancelResponse
                        } else {
                            TrackRideInfo(
                                "cancel_ride",
                                TrackRideInfo.ResultStatus.FAILURE
                            ).apply {
                                this.title = cancelResponse.header
                                this.subtitle = cancelResponse.text
                                cancelStatusLiveData.value = this
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the map eligibility check is applied here. An ineligible response publishes Event(null)
     * so observers can hide the card. The argument is not stored, so refreshes still use
     * setTrackResponse's value.
     */
    fun computeInRideEngagement(trackResponse: TrackResponseModel) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFeedAndMapFlowEligible(trackResponse)) {
                inRideEngagementLiveData.value = Event(
                    updateInRideEngagementCard(trackResponse.rideEngagment)
                )
            } else {
                inRideEngagementLiveData.value = Event(null)
            }
        }
    }
}
