/*
 * Shows a payment blocker bottom sheet while a ride is in progress, at most the configured number
 * of times, deciding again on each resume of the observed lifecycle. The constructor registers the
 * instance as a lifecycle observer. After that, onResume runs showBlockerSheet, onPause dismisses
 * the dialog and onDestroy unregisters. showBlockerSheet checks eligibility through
 * shouldShowBlocker, updates the shared ride session flag and counter, and fills a sheet UI model
 * from the view model's blocker and payment card data. It then wires pay, skip and payment-options
 * callbacks that hand off to the payment container and record analytics, and shows the sheet
 * expanded. handlePaymentAction can use up the display count from outside.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile
import daltetia.payment.PaymentActionType
import java.util.Locale
import yoda.extensions.StringUtils
import yoda.payment.model.PaymentOffer
import yoda.payment.model.PaymentResponse
import yoda.rearch.analytics.PaymentAnalytics
import yoda.rearch.core.rideservice.trackride.InTripBlockerSheetView.BlockerSheetListener
import yoda.rearch.core.rideservice.trackride.InTripBlockerSheetView.InTripBlockerSheetUiModel
import yoda.rearch.core.rideservice.trackride.PaymentOptions.PaymentOption
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentContainer
import yoda.rearch.models.InstrumentOrderInNudgeSheet
import yoda.rearch.models.track.PaymentBlockerInfo
import yoda.rearch.models.track.PaymentCardInfo
import yoda.utils.ObjectsUtils

/*
 * Creates a new blocker sheet instance and shows it if needed
 * Manages lifecycle state
 * Determines appropriate UI data
 * Handles user interactions (Pay now or skip)
 * Performs analytics events
 */

class InTripBlockerClass(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val trackViewModel: TrackRideViewModel,
    private val paymentContainer: PaymentContainer,
    private val rideDetails: CustomerSession?,
    private val userProfile: UserProfile?,
    private val parentFragmentVisible: FragmentVisibility,
) : DefaultLifecycleObserver {

    /**
     * Created on the first display and reused for later ones. It stays null until the sheet has
     * been shown once, so dismissSheet does nothing before that.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private val analytics = TrackRideAnalytics()

    /**
     * Because the observer is added here, onResume fires showBlockerSheet as soon as the owner
     * reaches the resumed state, or straight away if it is already resumed.
     */
    init {
        // register for lifecycle changes
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun dismissSheet() {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Fixed fallback list of five icons, used only when the session configuration has no
     * instrument order. Two entries carry true as the second flag, which options built from the
     * instrument order never do.
     */
    private fun buildDefaultPaymentOptions(): ArrayList<PaymentOption> {
        val options = arrayListOf<PaymentOption>()

        options.add(
            PaymentOption(com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletUtils.getWalletIconRes(), true)
        )
        options.add(
            PaymentOption(R.drawable.icn_cash_payment_method, false)
        )
        options.add(
            PaymentOption(R.drawable.ic_add_card, false)
        )
        options.add(
            PaymentOption(R.drawable.upi_app_placeholder, false)
        )
        options.add(
            PaymentOption(R.drawable.ic_ola_money_payment_sheet, true)
        )

        return options
    }

    /**
     * Maps each entry of the configured instrument order to an icon, keeping the same order, each
     * with the flag false. An order that is present but empty gives an empty list, not the
     * defaults.
     */
    private fun buildPaymentOptions(): ArrayList<PaymentOption> {
        val options = arrayListOf<PaymentOption>()

        val instrumentOrder = rideDetails?.configurationResponse?.instrumentOrderInNudgeSheet
        if (instrumentOrder != null) {
            for (instrument in instrumentOrder) {
                val iconRes = getInstrumentIconRes(instrument)
                val option = PaymentOption(iconRes, false)
                options.add(option)
            }
        } else {
            options.addAll(buildDefaultPaymentOptions())
        }

        return options
    }

    @DrawableRes
    private fun getInstrumentIconRes(instrumentInfo: InstrumentOrderInNudgeSheet): Int {
        return if (StringUtils.isEqual(
                "credit_card",
                instrumentInfo.instrumentType
            ) || StringUtils.isEqual("debit_card", instrumentInfo.instrumentType)
        ) {
            paymentContainer.getCardIcon(instrumentInfo.brand)
        } else {
            paymentContainer.getPaymentIconRes(instrumentInfo.instrumentType)
        }
    }

    /**
     * Asks the payment container for a label and a card brand for the selected mode and
     * instrument. If a brand comes back, its card icon is used; otherwise the icon for the payment
     * mode is used. Returns the label together with the chosen icon.
     */
    private fun getPaymentLabelAndIcon(paymentCardInfo: PaymentCardInfo): Pair<String?, Int> {
        val pair = paymentContainer.resolveInstrumentLabel(
            paymentCardInfo.paymentMode,
            paymentCardInfo.entityInstrumentId
        )

        val cardIcon = pair.second
        val labelIcon = if (ObjectsUtils.isNotEmpty(cardIcon)) {
            paymentContainer.getCardIcon(cardIcon)
        } else {
            paymentContainer.getPaymentIconRes(paymentCardInfo.paymentMode)
        }

        return Pair(pair.first, labelIcon)
    }

    private fun isPaymentManagerActive(): Boolean {
        // A missing payment manager counts as inactive, so it does not stop the sheet from
        // showing.
        return paymentContainer.paymentManager?.isActive() ?: false
    }

    private fun isStatusNotFinal(status: String?): Boolean {
        // The comparison ignores case. A null status counts as not final, because equals on a null
        // receiver is false for a non-null argument.
        return !status.equals("in_progress", true) && !status.equals("completed", true)
    }

    /**
     * Returns true for any mode not listed, including a null card or mode. The two balance-backed
     * wallet modes count only when their total balance is exactly 0.0, and the three named wallet
     * modes never count.
     */
    private fun isModeAvailable(card: PaymentCardInfo?): Boolean {
        val isModeAvailable: Boolean
        // Check paymentMode only
        when (card?.paymentMode?.lowercase(Locale.getDefault())) {
            "ola_money" -> {
                isModeAvailable = paymentContainer.olaMoneyWallet.totalBalance == 0.0
            }

            "ola_credit" -> {
                isModeAvailable = paymentContainer.olaCreditWallet.totalBalance == 0.0
            }

            "phonepe_wallet", "paytm_wallet", "amazonpay_wallet" -> {
                isModeAvailable = false
            }

            else -> {
                isModeAvailable = true
            }
        }

        return isModeAvailable
    }

    /**
     * Every condition must hold: the session flag is set, the parent fragment is visible, no
     * payment manager is active, blocker info exists, the shown count is below maxDisplayCount,
     * the ride status matches IN_PROGRESS, the card payment status is neither in_progress nor
     * completed, and the mode passes isModeAvailable. For example, with maxDisplayCount 2 and a
     * count of 2, the sheet stays hidden.
     */
    private fun shouldShowBlocker(blockerInfo: PaymentBlockerInfo?): Boolean {
        val card = trackViewModel.getPaymentCardInfo()

        val shouldShowBlockerSheet =
            rideDetails?.shouldShowInTripBlockerSheet ?: false

        val aPaymentBlockerShownCount =
            rideDetails?.inTripBlockerShownCount ?: 0

        return shouldShowBlockerSheet && parentFragmentVisible.isVisible() && !isPaymentManagerActive() &&
                blockerInfo != null && aPaymentBlockerShownCount < blockerInfo.maxDisplayCount &&
                StringUtils.isEqual("IN_PROGRESS", trackViewModel.getRideStatus()) &&
                isStatusNotFinal(card?.paymentStatus) && isModeAvailable(card)
    }

    private fun showBlockerSheet() {
        val blockerInfo = trackViewModel.getPaymentBlockerInfo()
        val bType = trackViewModel.getBookingType()
        if (!shouldShowBlocker(blockerInfo)) {
            return
        }

        // This cannot fail, because shouldShowBlocker returns true only when blockerInfo is
        // non-null. It also smart-casts blockerInfo for the rest of the method.
        blockerInfo!!

        // The flag is cleared before showing, so later resumes skip the sheet until something sets
        // the flag again, even while the count is still below the maximum.
        rideDetails?.shouldShowInTripBlockerSheet = false
        // inTripBlockerShownCount - tracks how many times the sheet was displayed
        rideDetails?.inTripBlockerShownCount = (rideDetails?.inTripBlockerShownCount ?: 0) + 1

        val uiModel = InTripBlockerSheetUiModel()
        uiModel.setHeader(blockerInfo.header)
        uiModel.setSubHeader(blockerInfo.subHeader)
        uiModel.setPaymentText(blockerInfo.paymentText)
        uiModel.setCtaPay(blockerInfo.ctaPay)
        uiModel.setCtaNotPay(blockerInfo.ctaNotPay)
        uiModel.setTimerEnabled(blockerInfo.timerEnabled)
        uiModel.setTimerDuration(trackViewModel.getTimerDuration())
        uiModel.setCutOffWarningTime(blockerInfo.cutOffWarningTime)
        uiModel.setTimerEnabled(blockerInfo.timerEnabled)
        uiModel.setShowOffers(blockerInfo.showOffers)

        val paymentDetails: PaymentResponse? = rideDetails?.paymentDetails
        // Offers are taken only when both the session and its payment details exist; otherwise
        // null reaches setOffers.
        val offersArray = if (rideDetails != null && paymentDetails != null) {
            paymentDetails.offers
        } else {
            null
        }
        uiModel.setOffers(offersArray as ArrayList<PaymentOffer>?)

        val card = trackViewModel.getPaymentCardInfo()
        if (card != null) {
            // UPI intent modes are matched by substring. The app icon and name come from the
            // payment container; when no app is found, a placeholder icon and a not-found label
            // are used.
            val isUpiIntent = card.paymentMode.contains("upi_intent")
            if (isUpiIntent) {
                val pm = paymentContainer.getUpiIntentApp(
                    trackViewModel.getPaymentCardInfo()?.paymentMode,
                    trackViewModel.getPaymentCardInfo()?.instrumentId
                )
                if (pm != null) {
                    uiModel.setPaymentIconUrl(pm.iconImage)
                    uiModel.setPaymentName(pm.name)
                } else {
                    uiModel.setPaymentIconRes(R.drawable.upi_app_placeholder)
                    uiModel.setPaymentName(context.getString(R.string.upi_app_not_found))
                }
            } else {
                // Other modes get their label and icon from getPaymentLabelAndIcon, plus
                // instrument details looked up by the entity instrument id.
                val pair = getPaymentLabelAndIcon(card)
                uiModel.setPaymentIconRes(pair.second)
                uiModel.setPaymentName(pair.first)
                uiModel.setInstrumentDetails(trackViewModel.instrumentHelper.getInstrumentDetails(card.entityInstrumentId))
            }
        }

        // Payment option icons are attached only when the blocker has no timer.
        if (!blockerInfo.timerEnabled) {
            val paymentOptions = buildPaymentOptions()
            uiModel.setPaymentOptions(paymentOptions)
        }

        uiModel.setListener(object : BlockerSheetListener {
            // Skip records the not-pay CTA text and closes the sheet without changing any payment
            // state.
            override fun onSkipClicked() {
                // Track analytics
                analytics.trackCtaClicked(
                    blockerInfo.ctaNotPay,
                    "",
                    bType
                )

                dismissSheet()
            }

            // The listed modes start payment directly only when the card is marked as pre-payment.
            // Every other case, including those same modes without pre-payment, falls through to
            // opening payment selection. The early return stops that fallback from also running.
            override fun onPayClicked() {
                // prepaid instruments of these types go straight to payment
                when (card?.paymentMode?.lowercase(Locale.getDefault())) {
                    "prepaid_card",
                    "credit_card",
                    "vpa",
                    "upi_account",
                    "debit_card",
                    "upi_intent" -> {
                        if (card?.isPrePayment == true) {
                            PaymentAnalytics.trackPayNowClicked(
                                trackViewModel.getFareAmount(),
                                userProfile?.omUserType,
                                trackViewModel.getPaymentCardInfo()?.instrumentType,
                                "",
                                uiModel.getPaymentLabel(),
                                uiModel.getOfferLabel(),
                                "success",
                                "bottomsheet"
                            )
                            paymentContainer.startPayment()
                            analytics.trackCtaClicked(
                                blockerInfo.ctaPay,
                                "",
                                bType
                            )
                            dismissSheet()
                            return
                        }
                    }

                    else -> { // do nothing
                    }
                }

                paymentContainer.openPaymentSelection()
                analytics.trackCtaClicked(
                    blockerInfo.ctaPay,
                    "",
                    bType
                )
                dismissSheet()
            }

            // isOfferClick picks the analytics label: offers_click for an offer tap, arrow_click
            // otherwise. Either way the payment selection opens.
            override fun onPaymentOptionsClicked(isOfferClick: Boolean) {
                paymentContainer.openPaymentSelection()
                analytics.trackCtaClicked(
                    if (isOfferClick) "offers_click" else "arrow_click",
                    "",
                    bType
                )
                dismissSheet()
            }
        })

        // A new view is built for every display while the dialog is reused, so setContentView
        // below replaces whatever the dialog showed before.
        val view = InTripBlockerSheetView(context).apply { bindData(uiModel) }

        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        }

        bottomSheetDialog?.apply {
            setContentView(view.parentLayout)
            setCanceledOnTouchOutside(true)
            show()

            PaymentAnalytics.trackBlockerSheetViewed(
                uiModel.getBlockerType(),
                userProfile?.omUserType,
                trackViewModel.getPaymentCardInfo()?.instrumentType,
                "",
                uiModel.getPaymentLabel(),
                uiModel.getOfferLabel(),
                trackViewModel.getServiceType()
            )

            // The content view's parent is the dialog's bottom sheet container. Setting
            // STATE_EXPANDED shows the whole sheet instead of stopping at the peek height. This
            // lookup relies on setContentView having attached the view first.
            val bottomSheetView = view.parentLayout.parent as View
            val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(
                bottomSheetView
            )
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            analytics.trackBlockerSheetShown(
                blockerInfo.ctaPay,
                blockerInfo.ctaNotPay,
                card?.paymentMode
            )
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * Dismissing on pause keeps the sheet from staying over a screen that is no longer visible;
     * the next resume checks eligibility again.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        dismissSheet()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        showBlockerSheet()
    }

    // Marks the sheet as shown the maximum number of times after other payment actions
    fun handlePaymentAction(actionType: PaymentActionType) {
        // For example, with maxDisplayCount 3 and a count of 1, any action outside the four listed
        // raises the count to 3, so shouldShowBlocker fails on every later resume. Nothing changes
        // when the session or the blocker info is null.
        when (actionType) {
            PaymentActionType.SELECT_UPI_INTENT_ACTION,
            PaymentActionType.CHANGE,
            PaymentActionType.OPEN_PAYMENTS,
            PaymentActionType.OPEN_PAYMENTS_FROM_CTA,
            -> {
            }

            else -> {
                rideDetails?.let { details ->
                    trackViewModel.getPaymentBlockerInfo()?.let {
                        details.inTripBlockerShownCount = it.maxDisplayCount
                    }
                }
            }
        }
    }
}
