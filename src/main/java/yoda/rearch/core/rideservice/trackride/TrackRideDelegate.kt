/*
 * Drives the track-ride screen's cancel workflow and its in-ride engagement card from the state
 * held in trackViewModelKt. restartCancelFlow or resumeCancelFlow calls startCancelWorkflow, which
 * prepares trip-details data in the workflow. The workflow's composeState then opens a bottom
 * sheet, and user choices come back through its actions LiveData to handleCancelWorkflowAction.
 * That handler submits a cancel, requests re-allotment, closes the host or dismisses the sheet.
 * onViewCreated must run before observeViewLifecycle and engagementHeight, because both read the
 * view it captures.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.composeui.cancel.AddressBarDependency
import com.lorvinor.composeui.cancel.renderCancelWorkflow
import com.lorvinor.composeui.models.cancel.SearchResponseModelCom
import com.lorvinor.composeui.models.cancel.TripDetailsComposeData
import com.lorvinor.composeui.models.track.InRideEngagementStore as InRideEngagementModel
import com.lorvinor.composeui.track.InRideEngagementCard
import com.lorvinor.customer.R
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PreCancelResponse
import com.lorvinor.customer.utils.MessageDialog
import org.parceler.Parcels
import yoda.extensions.StringUtils
import yoda.extensions.setGone
import yoda.extensions.setVisible
import yoda.rearch.category.core.ui.BaseComposeBottomSheetPlaceHolder
import yoda.rearch.category.core.ui.kotlinstub.ViewLifecycleListener
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.EventHandler
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.rideservice.cancelworkflow.AddressBarClickHandler
import yoda.rearch.core.rideservice.cancelworkflow.AddressBarComposer
import yoda.rearch.core.rideservice.cancelworkflow.AddressBarExtraParams
import yoda.rearch.core.rideservice.cancelworkflow.CancelAction
import yoda.rearch.core.rideservice.cancelworkflow.TripDetailsCallerSource
import yoda.rearch.core.rideservice.trackride.cardcontainers.SearchContainerAnalytics
import yoda.rearch.models.track.TrackResponseModel

/**
 * trackViewModelDependency is optional: when it is absent, AddressBarExtraParams gets null
 * visibility and enabled flags, and dismissDependencyView does nothing.
 */
class TrackRideDelegate(
    private val trackViewModelKt: TrackViewModelKt,
    private val fragmentDependency: TrackRideHost,
    private val trackViewModelDependency: TrackRideStateListener?
) : ViewLifecycleListener {

    /**
     * Holds the most recently shown sheet; its isVisible flag blocks a second sheet and decides
     * whether onTripDetailsUpdated pushes new data.
     */
    private var tripDetailsSheet: BaseComposeBottomSheetPlaceHolder<TripDetailsComposeData>? = null

    private lateinit var context: Context

    /**
     * Assigned in onViewCreated; reading it earlier, through the engagement observer or
     * engagementHeight, throws UninitializedPropertyAccessException.
     */
    private lateinit var inRideEngagement: ComposeView

    /**
     * Makes the map-shown analytics event fire once per delegate, although the card content is set
     * again for every engagement event.
     */
    private var engagementShown: Boolean = false

    /**
     * Runs from the sheet's own dismiss callback: it tells the workflow the track screen is in
     * front again, then clears the trip-details data.
     */
    private fun resetCancelState() {
        trackViewModelKt.cancelWorkflow.trackScreenShown()
        stopCancelWorkflow()
    }


    private val cancelAnalytics by lazy {
        CancellationWorkFlowAnalytics()
    }

    /**
     * Returns without effect when no track response or trip details exist yet. The
     * AddressBarComposer is built on the first call and reused afterwards; building it needs a
     * non-null host context, or checkNotNull throws. Preparing the data is what makes composeState
     * emit and open the sheet.
     */
    private fun startCancelWorkflow() {
        val tripDetails = trackViewModelKt.getTrackResponse()?.tripDetails ?: return
        addressBarDependency = addressBarDependency ?: AddressBarComposer(
            checkNotNull(fragmentDependency.getContext()),
            actionHandler = actionListener
        )
        trackViewModelKt.cancelWorkflow.prepareTripDetailsData(
            TripDetailsCallerSource.TRACK_RIDE,
            tripDetails,
            checkNotNull(addressBarDependency),
            AddressBarExtraParams(
                true,
                trackViewModelDependency?.isVisible(),
                trackViewModelDependency?.isEnabled(),
                categoryId = trackViewModelKt.getCategoryId()
            ),
            object : AddressBarClickHandler {
                override fun onWayPointsClicked(wayPointsDetails: List<SearchResponseModelCom>) {
                    // Logs whether pre-auth drop is enabled, then navigates to the waypoint
                    // search.
                    searchAnalytics.trackEditDropClick(trackViewModelKt.isPreAuthDropEnabled())
                    openWayPoints(wayPointsDetails)
                }
            })
    }

    private fun showTripDetailsView(tripDetailsComposeData: TripDetailsComposeData?) {
        // Repeated composeState emissions open nothing while a sheet is visible, and a null
        // emission never opens one.
        if (tripDetailsSheet?.isVisible == true || tripDetailsComposeData == null) return

        // Analytics events
        cancelAnalytics.trackScreenShown(
            TripDetailsCallerSource.TRACK_RIDE.toString(),
            CancellationWorkFlowAnalytics.CancellationScreen.TripDetailScreen
        )

        // The second argument runs on dismiss and resets the cancel state. The trailing lambda
        // renders from the workflow's composeModel, not from the data passed in.
        val sheet = BaseComposeBottomSheetPlaceHolder(tripDetailsComposeData, {
            resetCancelState()
        }) {
            renderCancelWorkflow(trackViewModelKt.cancelWorkflow.composeModel)
        }

        tripDetailsSheet = sheet
        checkNotNull(tripDetailsSheet).show(fragmentDependency.getFragmentManager(), "trip_details")
    }

    private val trackRideAnalytics by lazy {
        TrackRideAnalytics()
    }
    private val searchAnalytics by lazy {
        SearchContainerAnalytics()
    }
    /**
     * Given to the AddressBarComposer so that its string action keys reach dispatchAction.
     */
    private val actionListener = object : (String) -> Unit {
        override fun invoke(action: String) {
            dispatchAction(action)
        }
    }

    /**
     * Only "support" and "share_details" act; any other key is ignored. Both pass on fields of the
     * current track response, which are null when there is no response.
     */
    private fun dispatchAction(action: String) {
        when (action) {
            "support" -> {
                ActionButtonClickHandler.support(
                    trackViewModelKt.getTrackResponse()?.bookingDetails, fragmentDependency.getNavigator()
                )
            }

            "share_details" -> {
                searchAnalytics.trackRideShared(trackViewModelKt.getCategoryId())
                ActionButtonClickHandler.share(
                    trackViewModelKt.getTrackResponse()?.rideText, fragmentDependency.getNavigator()
                )
            }
        }
    }


    //region cancel reason
    private fun submitCancelReason(cancellationReason: String, cancellationReasonText: String) {
        // A non-empty cancellation id from the workflow selects the dynamic cancel call. Otherwise
        // the click is logged and the plain cancel call is made. Both send "track_ride" as the
        // source, but at different argument positions.
        if (StringUtils.isNotEmpty(trackViewModelKt.cancelWorkflow.getCancellationId())) {
            trackViewModelKt.makeDynamicCancelCall(
                cancellationReason, "track_ride",
                trackViewModelKt.cancelWorkflow.getCancellationId(), cancellationReasonText
            )
        } else {
            trackRideAnalytics.trackCancelRideClicked(
                cancellationReason, trackViewModelKt.getBookingId()
            )
            trackViewModelKt.makeCancelCall(
                cancellationReason, cancellationReasonText, "track_ride"
            )
        }
    }

    private fun stopCancelWorkflow() {
        trackViewModelKt.cancelWorkflow.clearTripDetailsData()
    }


    /**
     * Built lazily in startCancelWorkflow and kept for the life of this delegate.
     */
    private var addressBarDependency: AddressBarDependency? = null

    override fun onViewCreated(
        view: View,
        viewLifeCycleOwner: LifecycleOwner
    ) {
        super.onViewCreated(view, viewLifeCycleOwner)
        // Must run before observeViewLifecycle, because the engagement observer writes to
        // inRideEngagement.
        context = view.context
        inRideEngagement = view.findViewById(R.id.inride_engagement)
    }

    fun observeViewLifecycle(
        viewLifecycleOwner: LifecycleOwner
    ) {
        observeLiveData(viewLifecycleOwner)
    }

    private fun observeLiveData(
        owner: LifecycleOwner
    ) {
        // The onEmpty callback hides the card; otherwise the card is shown and its content
        // replaced. The cast to a non-null model expects non-null event data.
        trackViewModelKt.inRideEngagementResult.observe(owner, EventObserver(object :
            EventHandler<InRideEngagementModel?> {
            override fun onEmpty() {
                setGone(inRideEngagement)
            }

            override fun onEventUnhandledContent(data: InRideEngagementModel?) {
                setVisible(inRideEngagement)
                inRideEngagement.setContent {
                    InRideEngagementCard(data as InRideEngagementModel, false)
                    if (!engagementShown) {
                        TrackRideAnalytics().trackMapShown("map")
                        engagementShown = true
                    }
                }

            }
        }))

        // Every compose-state emission goes through showTripDetailsView, which decides whether a
        // sheet is opened.
        trackViewModelKt.cancelWorkflow.composeState.observe(owner) {
            showTripDetailsView(it)
        }

        trackViewModelKt.cancelWorkflow.actions.observe(owner) {
            handleCancelWorkflowAction(it)
        }

        // Any non-null basic response hands control to the optional dependency through
        // dismissDependencyView.
        trackViewModelKt.basicResponse.observe(owner){
            it?.let {
                dismissDependencyView()
            }
        }

        trackViewModelKt.reAllotmentError.observe(owner) {
            it?.let {
                showErrorDialog(it)
            }

        }
    }

    /**
     * Each empty field of the error falls back to its generic string; with no host context no
     * dialog is shown. For example, an empty header with text "Try again" gives the generic
     * failure header over "Try again".
     */
    private fun showErrorDialog(httpErrorCodes: Event<HttpsErrorCodes?>?) {
        httpErrorCodes?.contentIfNotHandled?.let {
            fragmentDependency.getContext()?.let { context ->
                var errorTitle: String? = context.getString(R.string.generic_failure_header)
                var errorMessage: String = context.getString(R.string.generic_failure_desc)
                if (StringUtils.isNotEmpty(it.header)) {
                    errorTitle = it.header
                }
                if (StringUtils.isNotEmpty(it.text)) {
                    errorMessage = it.text
                }
                MessageDialog(context).showOkWithButton(
                    errorTitle,
                    errorMessage,
                    context.getString(R.string.text_ok_caps)
                )
            }
        }
    }

    private fun dismissDependencyView() {
        trackViewModelDependency?.onAction()
    }

    /**
     * Every close action only dismisses the sheet, which also clears the workflow data. Confirm
     * sends the selected reason, with null reason fields as empty strings. It skips the submit
     * when no reason is selected but still dismisses. Re-allot sends the reason even when it is
     * null. Pseudo cancel closes the host without dismissing the sheet here, and a null action
     * changes nothing.
     */
    private fun handleCancelWorkflowAction(cancelWorkFlowAction: CancelAction?) {
        when (cancelWorkFlowAction) {
            CancelAction.CLOSE, CancelAction.CANCEL_REASON_DIALOG_CLOSE, CancelAction.CUSTOM_CANCEL_REASON_CLOSE, CancelAction.CONFIRM_CANCEL_CLOSE -> {
                dismissBottomSheet()
            }

            CancelAction.CONFIRM_CANCEL_BUTTON_CLICKED -> {
                trackViewModelKt.cancelWorkflow.getSelectedCancelReason()?.let {
                    submitCancelReason(
                        StringUtils.orDefault(
                            it.reason, ""
                        ), StringUtils.orDefault(it.reasonText, "")
                    )
                }
                dismissBottomSheet()
            }

            CancelAction.PSEUDO_CANCEL -> {
                fragmentDependency.close()
            }


            CancelAction.RE_ALLOT -> {
                val reason = trackViewModelKt.cancelWorkflow.getSelectedCancelReason()
                trackViewModelKt.makeBookingReAllotmentApiCall(reason?.reason)
                dismissBottomSheet()
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Each item becomes a LocationData. imageUrl becomes the address when non-empty, fare and
     * discount become latitude and longitude, footer the stop status and title the serial id. An
     * item with fare 12.9 and discount null gets no LatLng. Only the first item, when it has both
     * values, also becomes search_req_loc; otherwise that stays null and is wrapped as null.
     */
    private fun openWayPoints(wayPointsDetails: List<SearchResponseModelCom>?) {
        val way_points: ArrayList<LocationData> = ArrayList<LocationData>()
        var search_req_loc: LocationData? = null
        wayPointsDetails?.forEach {
            val locationData = LocationData().apply {
                if (StringUtils.isNotEmpty(it.imageUrl)) {
                    mAddress = it.imageUrl
                }
                val latitude = it.fare
                val longitude = it.discount
                mLatLng = if (latitude != null && longitude != null) {
                    LatLng(latitude, longitude)
                } else {
                    null
                }
                mStopStatus = it.footer
                mSerialId = it.title
            }
            way_points.add(locationData)
        }

        wayPointsDetails?.run {
            val wayPointDetail = firstOrNull()
            val latitude = wayPointDetail?.fare
            val longitude = wayPointDetail?.discount
            if (wayPointDetail != null && latitude != null && longitude != null) {
                search_req_loc = LocationData(
                    wayPointDetail.imageUrl, LatLng(latitude, longitude)
                )
            }
        }
        val data = Bundle()
        data.putParcelable("search_req_loc", Parcels.wrap(search_req_loc))
        data.putParcelable("way_points", Parcels.wrap(way_points))
        val tripDetailsData = trackViewModelKt.getTrackResponse()?.tripDetails
        val locationDetails = tripDetailsData?.rideLocationDetails
        // Waypoint support is false whenever the trip details or their location details are
        // missing.
        val isWayPointSupported = if (tripDetailsData != null && locationDetails != null) {
            locationDetails.isWayPointEnabled
        } else {
            false
        }
        data.putBoolean("is_way_points_supported", isWayPointSupported)
        // The bundle carries both wrapped values and the flag to the navigator's SEARCH action.
        fragmentDependency.getNavigator().onAction(TrackRideNavigator.TrackRideAction.SEARCH, data)
    }

    //endregion
    val engagementHeight: Int
        get() = inRideEngagement.height

    // cancellation analytics
    fun logScreenView() {
        cancelAnalytics.trackDetailsShown("Track_ride")
    }

    /**
     * Hands the pre-cancel response to the workflow together with the trip details of the given
     * track response, not the stored one.
     */
    fun onPreCancel(preCancelResponse: PreCancelResponse, trackResponse: TrackResponseModel) {
        trackViewModelKt.cancelWorkflow.updatePreCancelDetails(
            preCancelResponse, trackResponse.tripDetails
        )
    }

    /**
     * Pushes fresh trip details only while the sheet is on screen, so that an open sheet stays
     * current; with no stored trip details nothing is sent.
     */
    fun onTripDetailsUpdated() {
        if (tripDetailsSheet?.isVisible == true) {
            trackViewModelKt.getTrackResponse()?.tripDetails?.let { tripDetails ->
                trackViewModelKt.cancelWorkflow.updateTripDetailsOnTrackResponse(tripDetails)
            }
        }
    }

    /**
     * Safe to call with no sheet shown: the dismiss is skipped, but the workflow data is still
     * cleared.
     */
    fun dismissBottomSheet() {
        tripDetailsSheet?.dismissProgrammatically()
        stopCancelWorkflow()

    }

    /**
     * The host's view is going away: the trip-details data of the cancel workflow is cleared.
     */
    fun release() {
        stopCancelWorkflow()
    }

    fun restartCancelFlow() {
        // Logs the details click, then starts the workflow unconditionally, unlike
        // resumeCancelFlow.
        cancelAnalytics.trackDetailsClicked(TripDetailsCallerSource.TRACK_RIDE.toString())
        startCancelWorkflow()
    }

    fun resumeCancelFlow() {
        // Starts the workflow again only when the workflow reports that its address bar was
        // clicked.
        if(trackViewModelKt.cancelWorkflow.isAddressBarClicked()) {
            startCancelWorkflow()
        }
    }
}
