/*
 * Drives the ride-cancellation screens: it turns TripDetails into compose data off the main
 * thread, publishes it on composeState, and then moves composeModel through the trip-details,
 * reason, custom-reason and confirmation screens. Each build step runs on Dispatchers.Default,
 * posts its result to composeStateData on Main, and only then calls updateScreenState, which reads
 * that value back to build a CancelScreenState. Callbacks inside each screen state call
 * dispatchCancelWorkflowAction, which logs analytics, may advance the screen, and finally emits
 * the action on actions for the host. prepareTripDetailsData must run first, because the
 * pre-cancel and track-response updates start from the workflowState it stores.
 */
package yoda.rearch.core.rideservice.cancelworkflow

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.composeui.cancel.AddressBarDependency
import com.lorvinor.composeui.cancel.AddressBarUiDetails
import com.lorvinor.composeui.cancel.AddressBarController
import com.lorvinor.composeui.models.cancel.AddressBarData
import com.lorvinor.composeui.models.cancel.CancelReasonsData
import com.lorvinor.composeui.models.cancel.CancellationWorkflowComposeModel
import com.lorvinor.composeui.models.cancel.CancelScreenState
import com.lorvinor.composeui.models.cancel.SearchResponseModelCom
import com.lorvinor.composeui.models.cancel.TripDetailsComposeData
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.PreCancelResponse
import com.lorvinor.customer.payments.models.InstrumentListResponse
import com.lorvinor.customer.payments.utils.InstrumentsFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import yoda.rearch.allocation.ui.TripDetailsComposeMapper
import yoda.rearch.core.arch.UniqueContentLiveData
import yoda.rearch.core.rideservice.trackride.CancellationWorkFlowAnalytics
import yoda.rearch.core.rideservice.trackride.CancellationWorkFlowAnalytics.Companion.screenFor
import yoda.rearch.models.ConfigurationResponseKt
import yoda.rearch.models.ride.cancel.TripDetails
import yoda.rearch.models.ride.cancel.toCancelDetails
import yoda.waypoints.model.WayPointsDetails

/**
 * Holds the cancel flow for one caller source. source is fixed per instance and decides the
 * address-bar variant on track updates and whether PSEUDO_CANCEL opens the reason screen.
 * configurationResponse supplies preCancelReasons to every compose mapper, and instrumentList is
 * used to resolve the trip's payment instrument.
 */
class CancellationWorkFlowViewModel(
    private val source: TripDetailsCallerSource,
    private val configurationResponse: ConfigurationResponse?,
    private val analytics: CancellationWorkFlowAnalytics,
    private val instrumentList: InstrumentListResponse? = null
) : ViewModel() {


    /**
     * Computed once and passed as the source label on every analytics call.
     */
    private val sourceLabel = source.toString()
    /**
     * Written only on Main via setValue. updateScreenState reads its current value, so each write
     * must finish before the screen state is rebuilt.
     */
    private val composeStateData = UniqueContentLiveData<TripDetailsComposeData?>()
    val composeState: LiveData<TripDetailsComposeData?> = composeStateData

    /**
     * Reset to false on each prepareTripDetailsData and set to true by any of the TRACK_RIDE
     * address-bar listeners. The ALLOCATION bar sets no listeners, so the flag stays false there.
     */
    private var addressBarClicked = false
    fun isAddressBarClicked(): Boolean = addressBarClicked

    /**
     * Receives every dispatched CancelAction after its analytics and screen change, and receives
     * null from clearTripDetailsData.
     */
    private val actionData = UniqueContentLiveData<CancelAction?>()
    val actions: LiveData<CancelAction?> = actionData

    /**
     * Inputs of the last prepareTripDetailsData call. The later update methods copy it and never
     * reassign it, so it keeps the trip details and payment mode from that call. On track
     * responses only the controller object it holds has its bar data replaced in place.
     */
    private var workflowState: TripDetailsComposeDataGenerator? = null

    /**
     * Holds the CancelScreenState shown by the UI. renderScreenState is its writer in this class,
     * and trackScreenShown reads it.
     */
    val composeModel: CancellationWorkflowComposeModel by lazy { CancellationWorkflowComposeModel() }

    /**
     * Builds the first trip-details screen. The address-bar controller, the resolved payment mode
     * and the compose data are all made from the same tripDetailsData, and the generator keeps
     * them for later updates.
     */
    fun prepareTripDetailsData(
        tripDetailsCallerSource: TripDetailsCallerSource,
        tripDetailsData: TripDetails?,
        addressBarDependency: AddressBarDependency,
        addressBarExtraParams: AddressBarExtraParams? = null,
        addressBarClickHandler: AddressBarClickHandler? = null
    ) {
        // The mapping runs off the main thread, and only the LiveData write hops to Main.
        viewModelScope.launch(Dispatchers.Default) {
            addressBarClicked = false
            var tripDetailsComposeData: TripDetailsComposeData? = null
            // With null trip details no workflowState is built and null is set, so
            // updateScreenState below renders nothing.
            if (tripDetailsData != null) {
                val addressBarController = AddressBarController(addressBarDependency)
                addressBarController.setAddressBarData(
                    buildAddressBarState(
                        tripDetailsCallerSource,
                        tripDetailsData,
                        addressBarClickHandler,
                        addressBarExtraParams
                    )
                )
                // Follows instrumentId into the instrument list and wraps the match with
                // InstrumentsFactory. A missing instrumentId, list or match leaves paymentMode
                // null, and the mapper then receives null.
                val paymentMode =
                    tripDetailsData.paymentDetails?.instrumentId?.let {
                        instrumentList?.paymentResponse?.instruments?.get(
                            it
                        )
                    }?.let { instrumentItem -> InstrumentsFactory.create(instrumentItem) }
                // Stored so that updatePreCancelDetails and updateTripDetailsOnTrackResponse can
                // rebuild with the same source, handlers, controller and payment mode.
                workflowState = TripDetailsComposeDataGenerator(
                    tripDetailsCallerSource,
                    tripDetailsData,
                    addressBarClickHandler,
                    addressBarExtraParams,
                    addressBarController,
                    paymentMode
                )
                // categoryId comes from the extra params and is null when those params are absent.
                tripDetailsComposeData =
                    TripDetailsComposeMapper(
                        configurationResponse?.preCancelReasons,
                        paymentMode
                    ).buildTripDetailsCompose(
                        tripDetailsCallerSource,
                        tripDetailsData,
                        addressBarController,
                        addressBarExtraParams?.categoryId
                    )
            }
            // withContext suspends until the value is set, so updateScreenState below reads this
            // new value rather than the previous one.
            withContext(Dispatchers.Main) {
                composeStateData.setValue(tripDetailsComposeData)
            }
            updateScreenState(CancelWorkflowState.TRIP_DETAILS_STATE)
        }
    }

    /**
     * Picks the address-bar layout by caller source. The when has no else branch, so a new
     * TripDetailsCallerSource value needs a branch here. ALLOCATION shows only the pickup address
     * and waypoints, with no edit flags, chat, CTAs or click listeners. TRACK_RIDE adds
     * editability flags, listeners and CTAs.
     */
    private fun buildAddressBarState(
        tripDetailsCallerSource: TripDetailsCallerSource,
        tripDetailsData: TripDetails,
        addressBarClickHandler: AddressBarClickHandler?,
        addressBarExtraParams: AddressBarExtraParams?,
    ): AddressBarUiDetails {

        return when (tripDetailsCallerSource) {
            TripDetailsCallerSource.ALLOCATION -> {
                AddressBarUiDetails(
                    AddressBarData.AddressType.PickupAndDrop,
                    AddressBarData.UiModel(
                        AddressBarData.Info(
                            address = tripDetailsData.rideLocationDetails?.pickup?.address
                        ),
                        AddressBarData.Info(
                            wayPointsDetails = mapWaypoints(tripDetailsData.rideLocationDetails?.waypoints),
                        )
                    )
                )
            }
            TripDetailsCallerSource.TRACK_RIDE -> {
                // Missing flags default to false. For example, a pickup with isEditable null and
                // no extra params gives a bar where pickup edit, drop edit, loading and chat are
                // all off.
                AddressBarUiDetails(
                    AddressBarData.AddressType.PickupAndDrop,
                    AddressBarData.UiModel(
                        AddressBarData.Info(
                            address = tripDetailsData.rideLocationDetails?.pickup?.address,
                            pickupEditable = tripDetailsData.rideLocationDetails?.pickup?.isEditable
                                ?: false
                        ),
                        AddressBarData.Info(
                            wayPointsDetails = mapWaypoints(tripDetailsData.rideLocationDetails?.waypoints),
                            editEnabled = addressBarExtraParams?.isDropEnabled ?: false,
                            isLoadingState = addressBarExtraParams?.isLoadingState ?: false,
                            editPickupClickListener = View.OnClickListener {
                                // Each listener marks the bar as clicked before handing off, so
                                // isAddressBarClicked reports true after any edit tap until the
                                // next prepareTripDetailsData.
                                addressBarClicked = true
                                // Runs the pickup's own action if it has one; a pickup tap does
                                // nothing else.
                                tripDetailsData.rideLocationDetails?.pickup?.action?.run()
                            },
                            editClickListener = View.OnClickListener {
                                addressBarClicked = true
                                addressBarClickHandler?.onWayPointsClicked(
                                    mapWaypoints(
                                        tripDetailsData.rideLocationDetails?.waypoints
                                    )
                                )
                            },
                            changeRouteListener = View.OnClickListener {
                                addressBarClicked = true
                                // Drop edit and change route both pass freshly mapped waypoints to
                                // the same handler callback, so the handler receives identical
                                // calls from either tap.
                                addressBarClickHandler?.onWayPointsClicked(
                                    mapWaypoints(
                                        tripDetailsData.rideLocationDetails?.waypoints
                                    )
                                )
                            }
                        ),
                        isChatEnabled = addressBarExtraParams?.isChatEnabled ?: false,
                        ctaConfigs = buildCtaData(tripDetailsData.ctaConfigs)
                    )
                )
            }
        }

    }

    /**
     * Converts each waypoint into one SearchResponseModelCom, field by field, in input order. Null
     * entries are kept as models with imageUrl and promoCode set to null and the other fields left
     * at their defaults. Three inputs with one null therefore give three outputs, and a null list
     * gives an empty list.
     */
    private fun mapWaypoints(waypointDetails: List<WayPointsDetails?>?): List<SearchResponseModelCom> {
        val wayPointsData = arrayListOf<SearchResponseModelCom>()
        waypointDetails?.forEach { it ->
            SearchResponseModelCom().apply {
                imageUrl = it?.address
                it?.let {
                    fare = it.lat
                    discount = it.lng
                }
                promoCode = it?.serialId
            }.also {
                wayPointsData.add(it)
            }
        }
        return wayPointsData
    }

    /**
     * Returns null when the trip has no CTA configs. Otherwise support and share are each copied
     * as their text, or left null when absent.
     */
    private fun buildCtaData(ctaConfigs: TripDetails.CtaConfigs?): AddressBarData.CtaConfigs? {
        return ctaConfigs?.let {
            AddressBarData.CtaConfigs(
                support = ctaConfigs.support?.let { AddressBarData.CtaConfigs.Support(it.text) },
                share = ctaConfigs.share?.let { AddressBarData.CtaConfigs.Share(it.text) }
            )

        }
    }

    /**
     * Logs OutsideClickAction against the screen that screenFor maps the current composeModel
     * state to.
     */
    fun trackScreenShown() {
        analytics.trackAction(
            sourceLabel,
            CancellationWorkFlowAnalytics.CancellationAction.OutsideClickAction,
            composeModel.state.value.screenFor()
        )
    }

    /**
     * Moves to the cancel-reason screen once the pre-cancel response arrives. cancellationId is
     * stored first, so it is updated even when tripDetails or workflowState is null and nothing is
     * rendered.
     */
    fun updatePreCancelDetails(
        preCancelResponse: PreCancelResponse,
        tripDetails: TripDetails?
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            cancellationId = preCancelResponse.cancellationId
            // The copy carries the response's cancel details and reasons. updateScreenState later
            // takes the reason screen's data from cancelDetails of the compose data built from
            // this copy.
            val cancellationTripDetails = tripDetails?.copy(
                cancelDetails = preCancelResponse.toCancelDetails(),
                preCancelResponseCancelDetails = preCancelResponse.reasons
            )
            cancellationTripDetails?.let { details ->
                workflowState?.copy(
                    tripDetailsData = details
                )
            }?.let {
                // Reuses the payment mode, caller source and controller from
                // prepareTripDetailsData, but passes no categoryId.
                val tripDetailsData = TripDetailsComposeMapper(
                    configurationResponse?.preCancelReasons,
                    it.paymentMode
                )
                // tripDetailsData was set to details by the copy above, so it is non-null here.
                val tripDetailsCompose = tripDetailsData.buildTripDetailsCompose(
                    it.tripDetailsCallerSource,
                    it.tripDetailsData!!,
                    it.addressBarComposeData
                )
                withContext(Dispatchers.Main) {
                    composeStateData.setValue(
                        tripDetailsCompose
                    )
                }
                // Runs after the Main write completes, so the reason screen reads compose data
                // that includes the new cancelDetails.
                updateScreenState(CancelWorkflowState.CANCEL_REASON_STATE)
            }
        }
    }

    /**
     * Refreshes the trip-details screen with new trip data while that screen is still shown. Any
     * other state, such as a cancel dialog, ignores the update.
     */
    fun updateTripDetailsOnTrackResponse(tripDetails: TripDetails) {
        viewModelScope.launch(Dispatchers.Default) {
            val updateComposeData = (composeModel.state.value is CancelScreenState.TripDetailState)
            if (!updateComposeData) {
                // CANCEL DIALOG
                return@launch
            }

            // Replaces the stored controller's bar data in place, using a bar built from the
            // constructor source and the stored handler and extras. With no workflowState this is
            // null, and nothing below runs.
            val addressBarComposeData = workflowState?.addressBarComposeData?.apply {
                setAddressBarData(
                    buildAddressBarState(
                        source,
                        tripDetails,
                        workflowState?.addressBarClickHandler,
                        workflowState?.addressBarExtraParams
                    )
                )
            }

            // The copy only carries the controller into the mapper. workflowState is not
            // reassigned, so its tripDetailsData stays as first prepared.
            workflowState?.copy(
                addressBarComposeData = addressBarComposeData
            )?.let {
                val generatedData = TripDetailsComposeMapper(
                    configurationResponse?.preCancelReasons,
                    it.paymentMode
                ).buildTripDetailsCompose(
                    it.tripDetailsCallerSource,
                    tripDetails,
                    addressBarComposeData,
                    it.addressBarExtraParams?.categoryId
                )

                withContext(Dispatchers.Main) {
                    composeStateData.setValue(generatedData)
                }

                updateScreenState(CancelWorkflowState.TRIP_DETAILS_STATE)
            }
        }
    }

    /**
     * Clears both LiveData values on Main. composeModel, workflowState, selectedCancelReason and
     * cancellationId are left unchanged.
     */
    fun clearTripDetailsData() {
        viewModelScope.launch(Dispatchers.Main) {
            composeStateData.setValue(null)
            actionData.setValue(null)
        }
    }

    /**
     * Set by the reason and custom-reason callbacks. It is read as the key for the custom-reason
     * lookup and as the reason sent to analytics.
     */
    private var selectedCancelReason: CancelReasonsData? = null
    fun getSelectedCancelReason(): CancelReasonsData? = selectedCancelReason

    /**
     * Taken from the latest PreCancelResponse, and null until updatePreCancelDetails runs.
     */
    private var cancellationId: String? = null
    fun getCancellationId(): String? = cancellationId

    /**
     * Maps a workflow state to a CancelScreenState built from the current compose data, wires each
     * button to a CancelAction, and renders the result. If composeStateData is null, or a branch
     * yields null, the current screen stays unchanged. It is called from Default coroutines and
     * from dispatchCancelWorkflowAction on Main.
     */
    private fun updateScreenState(cancelWorkflowScreenState: CancelWorkflowState) {
        val tripDetailsComposeData = composeStateData.value
        if (tripDetailsComposeData != null) {
            val cancelScreenState = when(cancelWorkflowScreenState){
                CancelWorkflowState.TRIP_DETAILS_STATE -> {
                    CancelScreenState.TripDetailState(
                        tripDetailsComposeData,
                        {
                            dispatchCancelWorkflowAction(CancelAction.CLOSE)
                        },
                        {
                            dispatchCancelWorkflowAction(CancelAction.PSEUDO_CANCEL)
                        }
                    )
                }
                // Both reason callbacks store the tapped reason before dispatching. The following
                // dispatch can then log that reason, and the custom state can look it up.
                CancelWorkflowState.CANCEL_REASON_STATE -> {
                    CancelScreenState.PreCancelState(
                        tripDetailsComposeData.cancelDetails,
                        {
                            dispatchCancelWorkflowAction(CancelAction.CANCEL_REASON_DIALOG_CLOSE)
                        },
                        { key, cancelReasonDetailsComposeData ->
                            selectedCancelReason = cancelReasonDetailsComposeData?.cancelReasonsData
                            dispatchCancelWorkflowAction(CancelAction.CANCEL_REASON_DIALOG_CUSTOM_CLICKED)
                        },
                        { key, cancelReasonDetailsComposeData ->
                            selectedCancelReason = cancelReasonDetailsComposeData?.cancelReasonsData
                            dispatchCancelWorkflowAction(CancelAction.CANCEL_REASON_DIALOG_ITEM_CLICKED)
                        }
                    ).also {
                        // Analytics for each screen is sent when its state is built, before the
                        // state is rendered.
                        analytics.trackScreenShown(
                            sourceLabel,
                            CancellationWorkFlowAnalytics.CancellationScreen.ReasonScreen
                        )
                    }
                }

                // Finds the custom reason by the selected reason's key in
                // cancelDetails.reasonsMap. With no selection, no cancelDetails or no match,
                // nothing is rendered and the previous screen stays.
                CancelWorkflowState.CUSTOM_CANCEL_REASON_STATE -> {
                    val customCancelReason = tripDetailsComposeData.cancelDetails
                        ?.reasonsMap?.get(selectedCancelReason?.key)
                    if (customCancelReason != null) {
                        CancelScreenState.CustomReasonState(
                            customCancelReason,
                            {
                                dispatchCancelWorkflowAction(CancelAction.CUSTOM_CANCEL_REASON_CLOSE)
                            },
                            {
                                // The continue callback replaces the selection with the value it
                                // receives before moving to confirmation.
                                selectedCancelReason = it
                                dispatchCancelWorkflowAction(CancelAction.CUSTOM_CANCEL_REASON_CONTINUE)
                            },
                            {
                                dispatchCancelWorkflowAction(CancelAction.CUSTOM_CANCEL_REASON_BACK)
                            }
                        ).also {
                            analytics.trackScreenShown(
                                sourceLabel,
                                CancellationWorkFlowAnalytics.CancellationScreen.CustomReasonsScreen
                            )
                        }
                    } else {
                        null
                    }
                }

                CancelWorkflowState.CONFIRM_CANCEL_STATE -> {
                    // This state is requested only by the item-click and custom-continue actions,
                    // which come from the reason screens, so it follows compose data built by
                    // updatePreCancelDetails.
                    CancelScreenState.CancelDetailState(
                        tripDetailsComposeData.cancelDetails!!,
                        true,
                        {
                            dispatchCancelWorkflowAction(CancelAction.CONFIRM_CANCEL_CLOSE)
                        },
                        {
                            dispatchCancelWorkflowAction(CancelAction.CONFIRM_CANCEL_BUTTON_CLICKED)
                        },
                        {
                            dispatchCancelWorkflowAction(CancelAction.RE_ALLOT)
                        }
                    ).also {
                        analytics.trackScreenShown(
                            sourceLabel,
                            CancellationWorkFlowAnalytics.CancellationScreen.ConfirmationScreen
                        )
                    }
                }
                else -> {
                    null
                }
            }

            if (cancelScreenState != null) {
                renderScreenState(cancelScreenState)
            }

        }
    }

    /**
     * Runs on Main. It logs analytics for each action, moves to the next screen where the action
     * implies one, and then publishes the action on actions. The close, confirm-cancel and
     * re-allot actions change no screen here and are left to observers of actions. Because
     * publishing comes last, observers see the action after any new screen state has been set.
     */
    private fun dispatchCancelWorkflowAction(cancelWorkFlowAction: CancelAction) {
        viewModelScope.launch(Dispatchers.Main) {
            when(cancelWorkFlowAction){
                CancelAction.CANCEL_REASON_DIALOG_CLOSE -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.CloseAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.ReasonScreen
                    )
                }
                CancelAction.CANCEL_REASON_DIALOG_ITEM_CLICKED -> {
                    // Reads the reason stored by the callback just before this dispatch.
                    analytics.trackCancelReason(sourceLabel, getSelectedCancelReason()?.reason)
                    updateScreenState(CancelWorkflowState.CONFIRM_CANCEL_STATE)
                }
                CancelAction.CANCEL_REASON_DIALOG_CUSTOM_CLICKED -> {
                    analytics.trackCancelReason(sourceLabel, getSelectedCancelReason()?.reason)
                    updateScreenState(CancelWorkflowState.CUSTOM_CANCEL_REASON_STATE)
                }
                CancelAction.CUSTOM_CANCEL_REASON_CLOSE -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.CloseAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.CustomReasonsScreen
                    )
                }
                CancelAction.CUSTOM_CANCEL_REASON_BACK -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.BackAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.CustomReasonsScreen
                    )
                    // Back rebuilds the reason screen from the current compose data, so the same
                    // reason list is shown again.
                    updateScreenState(CancelWorkflowState.CANCEL_REASON_STATE)
                }
                CancelAction.CUSTOM_CANCEL_REASON_CONTINUE -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.ContinueAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.CustomReasonsScreen
                    )
                    updateScreenState(CancelWorkflowState.CONFIRM_CANCEL_STATE)
                }
                CancelAction.CONFIRM_CANCEL_CLOSE -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.CloseAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.ConfirmationScreen
                    )
                }
                CancelAction.CONFIRM_CANCEL_BUTTON_CLICKED -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.CancelAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.ConfirmationScreen
                    )
                }
                CancelAction.CLOSE -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.CloseAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.TripDetailScreen
                    )
                }
                CancelAction.RE_ALLOT -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.ReallotAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.ConfirmationScreen
                    )
                }
                CancelAction.PSEUDO_CANCEL -> {
                    analytics.trackAction(
                        sourceLabel,
                        CancellationWorkFlowAnalytics.CancellationAction.CancelAction,
                        CancellationWorkFlowAnalytics.CancellationScreen.TripDetailScreen
                    )
                    // Only ALLOCATION opens the reason screen directly. For any other source the
                    // action is only logged and published.
                    if (source == TripDetailsCallerSource.ALLOCATION) {
                        updateScreenState(CancelWorkflowState.CANCEL_REASON_STATE)
                    }
                }
                else -> {
                    null
                }
            }
            actionData.setValue(cancelWorkFlowAction)
        }
    }

    /**
     * Ignores null, so composeModel keeps its previous screen.
     */
    private fun renderScreenState(cancelScreenState: CancelScreenState?) {
        if (cancelScreenState != null) {
            composeModel.setState(cancelScreenState)
        }
    }

}
