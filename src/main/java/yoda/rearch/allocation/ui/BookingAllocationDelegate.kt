/*
 * Drives the lower part of the booking allocation screen: a trip details button that opens a
 * cancel workflow sheet, and a tipping card that takes turns with the center info view.
 * onViewCreated must run first, because it binds the views and starts observing four LiveData
 * streams that feed the rest of the class. For a cancel, a click prepares trip data in
 * cancelViewModel, its composeState opens the bottom sheet, and its actions either close the sheet
 * or pass the chosen reason to fragmentDependency. For tipping, bookingViewModel streams switch
 * the card on or off, and tippingCallbacks report user choices back into the allocation and
 * booking view models. The ctaHidden and hasTripDetails flags together decide whether the trip
 * details button or the address bar with retry cancel is visible.
 */
package yoda.rearch.allocation.ui

import android.os.Handler
import android.os.Looper
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.lorvinor.composeui.allocation.TippingCallback
import com.lorvinor.composeui.allocation.TippingViewModel
import com.lorvinor.composeui.allocation.showTippingView
import com.lorvinor.composeui.cancel.AddressBarDependency
import com.lorvinor.composeui.cancel.renderCancelWorkflow
import com.lorvinor.composeui.models.allocation.tipping.Tip
import com.lorvinor.composeui.models.cancel.TripDetailsComposeData
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.paymentsreact.extension.logLazy
import yoda.extensions.isGone
import yoda.extensions.orDefault
import yoda.extensions.setGone
import yoda.extensions.setVisible
import yoda.rearch.allocation.AllocationAnalytics
import yoda.rearch.allocation.vm.AllocationViewModel
import yoda.rearch.allocation.vm.BookingAllocationViewModelKt
import yoda.rearch.category.core.ui.BaseComposeBottomSheetPlaceHolder
import yoda.rearch.category.core.ui.kotlinstub.ViewLifecycleListener
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.cancelworkflow.AddressBarComposer
import yoda.rearch.core.rideservice.cancelworkflow.CancelAction
import yoda.rearch.core.rideservice.cancelworkflow.CancellationWorkFlowViewModel
import yoda.rearch.core.rideservice.cancelworkflow.TripDetailsCallerSource
import yoda.rearch.core.rideservice.trackride.CancellationWorkFlowAnalytics
import yoda.rearch.models.allocation.RetryModel
import yoda.rearch.models.ride.cancel.TripDetails
import yoda.utils.ObjectsUtils
import quanolor.clicklistener.ClickListener

/**
 * Handles the trip details button, the cancel workflow sheet and the tipping view of the booking allocation screen
 **/
class BookingAllocationDelegate constructor(
    private val allocationViewModel: AllocationViewModel,
    private val bookingViewModel: BookingAllocationViewModelKt,
    private val fragmentDependency: BidsHost,
) : ViewLifecycleListener {

    /**
     * Stored by setAllocationData and read only in onTippingFlowChanged, which takes the tip list
     * from it.
     */
    private var allocationData: RetryModel? = null
    private var tripDetails: TripDetails? = null
    /**
     * Tracks whether the last setTripDetailsData call got non-null data, so that showing the CTA
     * again picks the trip details button over the address bar and retry fallback.
     */
    private var hasTripDetails: Boolean = false
    /**
     * Set through the tipping callbacks; while it is true, no method here makes the button,
     * address bar or retry view visible.
     */
    private var ctaHidden: Boolean = false
    /**
     * Makes sure the compose content is set only once; a null tipping model or applyDefaults
     * clears it.
     */
    private var tippingViewSet: Boolean = false
    private var addressBarDependency: AddressBarDependency? = null
    private var tripDetailsSheet: BaseComposeBottomSheetPlaceHolder<TripDetailsComposeData>? = null
    /**
     * Built on first access, which is observeViewModel; it takes a snapshot of the repository's
     * configuration and instruments values at that moment.
     */
    private val cancelViewModel by lazy {
        CancellationWorkFlowViewModel(
            TripDetailsCallerSource.ALLOCATION,
            BookingRepository.getInstance().configurationLive.value,
            cancelAnalytics,
            BookingRepository.getInstance().instrumentsLive.value
        )
    }
    /**
     * Passed into cancelViewModel's constructor, so it exists no later than that view model and
     * the two share one analytics instance.
     */
    private val cancelAnalytics by lazy { CancellationWorkFlowAnalytics() }

    /**
     * These are assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var tippingView: ComposeView
    private lateinit var tripDetailsButton: AppCompatTextView
    private lateinit var centerInfo: View
    /**
     * These two are nullable and every use is a safe call, so a layout without these ids still
     * works.
     */
    private var addressBar: View? = null
    private var retryCancel: View? = null

    /**
     * Each callback changes this delegate's visibility state, so they should only fire after
     * onViewCreated.
     */
    val tippingCallbacks = object : TippingCallback {
        override fun onDismiss() {
            showCenterInfo()
            AllocationAnalytics.reportTippingCardExpired(allocationViewModel.bookingId)
        }

        override fun setCtaHidden(hideCta: Boolean) {
            updateTripDetailsButton(hideCta)
        }

        // Both arguments must be non-null, because the !! throws on null.
        override fun onTipSelected(tipAmount: Int?, tipPercentage: Double?) {
            allocationViewModel.sendTipPercent(tipAmount!!, tipPercentage!!)
            AllocationAnalytics.reportTippingCardClicked(
                allocationViewModel.bookingId,
                tipAmount.toString()
            )
            ctaHidden = false
            setCtaHidden(false)
            // The tipping card stays on screen for another 500 ms after a tip is picked, and then
            // the center info replaces it.
            Handler(Looper.getMainLooper()).postDelayed({
                showCenterInfo()
            }, 500)
        }

        override fun onCustomTipInput(tippingRules: Map<String, Int>?, input: String) {
            // The rules are copied into a mutable map before they are passed on; a null map stays
            // null.
            bookingViewModel.computeCustomTip(tippingRules?.toMutableMap(), input)
        }

        override fun onTipAmountSet(tipAmount: Int?) {
            // A null amount is ignored entirely, with no tracking and no change to visibility.
            tipAmount?.let {
                allocationViewModel.sendCustomTip(it)
                bookingViewModel.trackTippingAmount(allocationViewModel.bookingId, it.toString())
                ctaHidden = false
                updateTripDetailsButton(false)
                showCenterInfo()
            }
        }

        override fun onTipReset() {
            bookingViewModel.trackBooking(allocationViewModel.bookingId)
        }

    }

    /**
     * This only logs the click and prepares the data; the sheet opens later, when cancelViewModel
     * emits composeState.
     */
    private fun onTripDetailsClicked(view: View?) {
        cancelAnalytics.trackDetailsClicked(TripDetailsCallerSource.ALLOCATION.toString())
        startCancelWorkflow()
    }

    fun setAllocationData(data: RetryModel?) {
        allocationData = data
    }

    fun showCenterInfo() {
        centerInfo.visibility = View.VISIBLE
        tippingView.visibility = View.GONE
        // Clears the tipping details in bookingViewModel as well, not just the views.
        bookingViewModel.clearTippingDetails()
    }

    private fun showTippingOptions(tippingOptions: List<Tip>) {
        centerInfo.visibility = View.GONE
        tippingView.visibility = View.VISIBLE
        val tips = ArrayList<String>()
        for (option in tippingOptions) {
            // Only non-empty amount texts are reported; for example, three tips where one has an
            // empty amountText report two strings.
            if (ObjectsUtils.isNotEmpty(option.amountText)) {
                tips.add(option.amountText!!)
            }
        }
        AllocationAnalytics.reportTippingCardShown(allocationViewModel.bookingId, tips)
    }

    fun setTripDetailsData(tripDetailsData: TripDetails?) {
        tripDetails = tripDetailsData
        tripDetailsData?.let {
            hasTripDetails = true
            tripDetailsButton.text = it.header
            // The shown event fires only when the button goes from gone to visible, so repeated
            // data updates while it is visible are not counted again.
            if (tripDetailsButton.isGone()) {
                cancelAnalytics.trackDetailsShown(TripDetailsCallerSource.ALLOCATION.toString())
            }
            if (!ctaHidden) tripDetailsButton.setVisible()
            addressBar?.setGone()
            retryCancel?.setGone()
        } ?: run {
            hasTripDetails = false
            updateTripDetailsVisibility()
        }
    }

    private fun showTripDetailsView(tripDetailsComposeData: TripDetailsComposeData?) {
        // Null states are ignored; each non-null state builds a new sheet and overwrites
        // tripDetailsSheet.
        tripDetailsComposeData?.let {
            cancelAnalytics.trackScreenShown(
                TripDetailsCallerSource.ALLOCATION.toString(),
                CancellationWorkFlowAnalytics.CancellationScreen.TripDetailScreen
            )
            // The first lambda runs resetTripState, and the second renders the cancel workflow
            // from cancelViewModel's current compose model.
            tripDetailsSheet = BaseComposeBottomSheetPlaceHolder(
                it,
                { resetTripState() },
                { _ -> renderCancelWorkflow(cancelViewModel.composeModel) }
            )
            tripDetailsSheet?.view?.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    com.razorpay.R.color.transparent
                )
            )
            tripDetailsSheet?.show(
                fragmentDependency.getFragmentManager(),
                "trip_details"
            )
        }
    }

    fun dismissCancelSheet() {
        // Clearing the trip data after dismissal means the next button click prepares fresh data.
        tripDetailsSheet?.dismissProgrammatically()
        cancelViewModel.clearTripDetailsData()
    }

    private fun onTippingFlowChanged(isTippingAllocationFlow: Boolean?) {
        // Null is treated like false and shows the center info; true with no allocation data or no
        // tips leaves the views as they are.
        if (isTippingAllocationFlow == true) {
            allocationData?.let {
                it.driverTipping?.tips?.let { tips -> showTippingOptions(tips) }
            }
        } else {
            showCenterInfo()
        }
    }

    private fun updateTippingComposeView(tippingComposeData: TippingViewModel?) {
        // Null hides the card and clears the flag, so the next non-null model sets the content
        // again.
        if (tippingComposeData == null) {
            logLazy("custom_tip") { "updateTippingComposeView -> Tipping disabled" }
            tippingViewSet = false
            tippingView.setGone()
        } else {
            if (!tippingViewSet) {
                tippingViewSet = true
                tippingView.setContent {
                    showTippingView(tippingComposeData)
                }
                tippingView.setVisible()
            } else {
                // While the content is set, later non-null models are only logged and do not
                // replace what is shown.
                logLazy("custom_tip") { "updateTippingComposeView -> isTippingViewSet Already SET $tippingViewSet" }
            }
        }
    }

    private fun handleCancelAction(cancelWorkFlowAction: CancelAction?) {
        when (cancelWorkFlowAction) {
            CancelAction.CLOSE,
            CancelAction.CONFIRM_CANCEL_CLOSE,
            CancelAction.CUSTOM_CANCEL_REASON_CLOSE,
            CancelAction.CANCEL_REASON_DIALOG_CLOSE -> {
                dismissCancelSheet()
            }
            CancelAction.CONFIRM_CANCEL_BUTTON_CLICKED -> {
                // The cancel is requested only when a reason is selected, with empty strings in
                // place of null fields; the sheet is dismissed in either case.
                cancelViewModel.getSelectedCancelReason()?.let {
                    fragmentDependency.onCancelRequested(
                        it.reason.orDefault(""), it.reasonText.orDefault("")
                    )
                }
                dismissCancelSheet()

            }
            else -> {

            }
        }
    }

    private fun updateTripDetailsButton(hideCta: Boolean) {
        // Stored first, because updateTripDetailsVisibility reads ctaHidden.
        ctaHidden = hideCta
        if (hideCta) {
            tripDetailsButton.setGone()
            addressBar?.setGone()
            retryCancel?.setGone()
        } else {
            if (hasTripDetails) {
                tripDetailsButton.setVisible()
                addressBar?.setGone()
                retryCancel?.setGone()
            } else updateTripDetailsVisibility()
        }
    }

    private fun updateTripDetailsVisibility() {
        tripDetailsButton.setGone()
        // The button is always hidden on this path; cancellation V2 also hides the address bar and
        // retry views, and otherwise they are shown unless the CTA is hidden.
        if (CustomerSession.getInstance(context)?.featureConfig?.isCancellationV2Enabled == true) {
            retryCancel?.setGone()
            addressBar?.setGone()
        } else if (!ctaHidden) {
            retryCancel?.setVisible()
            addressBar?.setVisible()
        }
    }

    private fun observeViewModel(viewLifeCycleOwner: LifecycleOwner) {
        // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed.
        with(viewLifeCycleOwner) {
            cancelViewModel.composeState.observe(this, this@BookingAllocationDelegate::showTripDetailsView)
            cancelViewModel.actions.observe(this, this@BookingAllocationDelegate::handleCancelAction)
            bookingViewModel.tippingLiveDataPublic.observe(this, this@BookingAllocationDelegate::updateTippingComposeView)
            bookingViewModel.tippingEnabledLiveDataPublic.observe(this,  this@BookingAllocationDelegate::onTippingFlowChanged)
        }
    }

    // Back to the state of a fresh screen: no allocation or trip data, CTA shown, no tipping view.
    fun applyDefaults() {
        // Only fields are reset here; view visibility and observers stay as they are.
        allocationData = null
        tripDetails = null
        hasTripDetails = false
        ctaHidden = false
        tippingViewSet = false
    }

    /**
     * This runs when the sheet is dismissed, and clears trip data so that a later click starts
     * from scratch.
     */
    private fun resetTripState() {
        cancelViewModel.trackScreenShown()
        cancelViewModel.clearTripDetailsData()
    }

    private fun startCancelWorkflow() {
        // Nothing happens when no trip details were set, so the click does nothing.
        tripDetails?.let {
            // The composer is created on first use and reused on later clicks.
            addressBarDependency = addressBarDependency ?: AddressBarComposer(context)
            cancelViewModel.prepareTripDetailsData(
                TripDetailsCallerSource.ALLOCATION, it, addressBarDependency!!
            )
        }
    }

    /**
     * Must run before any other method that touches views, because it assigns the lateinit fields.
     */
    override fun onViewCreated(view: View, viewLifeCycleOwner: LifecycleOwner) {
        context = view.context
        tippingView = view.findViewById(R.id.tipping_center_info)
        tripDetailsButton = view.findViewById(R.id.trip_details_button)
        addressBar = view.findViewById(R.id.address_bar)
        retryCancel = view.findViewById(R.id.retry_cancel)
        centerInfo = view.findViewById(R.id.center_info)

        // The button stays hidden until setTripDetailsData provides data.
        tripDetailsButton.setGone()
        tripDetailsButton.setOnClickListener(ClickListener { clickedView -> onTripDetailsClicked(clickedView) })
        observeViewModel(viewLifeCycleOwner)
    }
}
