/*
 * Decides on each resume whether to show an in-trip bottom sheet that prompts the rider to pay for
 * the current ride, and dismisses that sheet on pause. The presenter registers itself as a
 * lifecycle observer in its constructor, so onResume drives showBlockerSheet. That method gates on
 * session flags, a display counter, booking state, payment status and payment mode, then builds a
 * UI model and shows it in a reused BottomSheetDialog. The gating state lives on the
 * CustomerSession: each display clears the show flag and increments the shown counter, and
 * onPaymentAction can raise the counter to the maximum to stop further sheets. The inner listener
 * sends sheet button taps to the payment container and analytics, then hides the sheet.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletSizes
import daltetia.payment.PaymentFlow
import java.util.Locale
import yoda.extensions.StringUtils
import yoda.payment.model.PaymentOffer
import yoda.rearch.analytics.CashlessAnalytics
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer
import yoda.rearch.models.InstrumentOrderInNudgeSheet
import yoda.rearch.models.track.PaymentBlockerResponse
import yoda.rearch.models.track.PaymentCardInfo
import yoda.utils.ObjectsUtils

class TrackRideBlockerPresenter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val trackViewModel: TrackRideViewModel,
    private val paymentContainer: PaymentCardContainer,
    private val sessionInfo: CustomerSession?,
    private val userInfo: UserProfile?,
    private val parentFragmentVisible: Toggleable
) : DefaultLifecycleObserver {
    /**
     * Created on the first display and reused on every later one; pausing dismisses it but keeps
     * the reference.
     */
    private var blockerSheetDialog: BottomSheetDialog? = null
    private val analytics = TrackRideAnalytics()

    init {
        // Registering here makes onResume and onPause below fire with no extra wiring by the
        // caller; onDestroy removes the registration.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun hideBlockerSheet() {
        blockerSheetDialog?.dismiss()
    }

    /**
     * Fallback icon row used when the session configuration gives no instrument order. The first
     * and last entries are flagged for padding, which the icon adapter turns into a margin_4 inset
     * on every side.
     */
    private fun buildDefaultInstrumentItems(): ArrayList<TrackRideIconAdapter.IconData> {
        val instrumentIconList = arrayListOf<TrackRideIconAdapter.IconData>()
        instrumentIconList.add(
            TrackRideIconAdapter.IconData(
                PhonePeWalletSizes.getPaymentSheetIcon(), true
            )
        )
        instrumentIconList.add(
            TrackRideIconAdapter.IconData(
                R.drawable.ic_card_visa, false
            )
        )
        instrumentIconList.add(
            TrackRideIconAdapter.IconData(
                R.drawable.ic_wallet_paytm, false
            )
        )
        instrumentIconList.add(
            TrackRideIconAdapter.IconData(
                R.drawable.add_card_payment_sheet, false
            )
        )
        instrumentIconList.add(
            TrackRideIconAdapter.IconData(
                R.drawable.ic_ola_money_payment_sheet, true
            )
        )
        return instrumentIconList
    }

    /**
     * Produces one unpadded icon per configured entry, in configured order. Only a null list falls
     * back to the defaults; an empty configured list yields an empty row.
     */
    private fun buildInstrumentItems(): ArrayList<TrackRideIconAdapter.IconData> {
        val assetList = arrayListOf<TrackRideIconAdapter.IconData>()
        val instrumentOrderInNudgeSheet =
            sessionInfo?.configurationResponse?.instrumentOrderInNudgeSheet
        if (instrumentOrderInNudgeSheet != null) {
            for (sheet in instrumentOrderInNudgeSheet) {
                assetList.add(
                    TrackRideIconAdapter.IconData(
                        iconId = mapInstrumentIcon(
                            sheet
                        ), padding = false
                    )
                )
            }
        } else {
            assetList.addAll(buildDefaultInstrumentItems())
        }
        return assetList
    }

    /**
     * Credit and debit cards are shown by their brand header resource; every other instrument type
     * is looked up by its type string.
     */
    private fun mapInstrumentIcon(instrumentOrderInNudgeSheet: InstrumentOrderInNudgeSheet): Int {
        return if (StringUtils.isEqual(
                "credit_card",
                instrumentOrderInNudgeSheet.instrumentType
            ) || StringUtils.isEqual(
                "debit_card",
                instrumentOrderInNudgeSheet.instrumentType
            )
        )
            paymentContainer.getPaymentHeaderRes(instrumentOrderInNudgeSheet.brand)
        else paymentContainer.getPaymentIcon(instrumentOrderInNudgeSheet.instrumentType)
    }

    /**
     * Returns the display title with its icon. The second value from getInstrumentTitles is a
     * brand name: when it is non-empty the brand header icon is used, otherwise the icon for the
     * payment mode.
     */
    private fun resolvePaymentLabel(paymentCardInfo: PaymentCardInfo): Pair<String, Int> {
        val instrumentTitle = paymentContainer.getInstrumentTitles(
            paymentCardInfo.paymentMode, paymentCardInfo.entityInstrumentId
        )
        val brandName = instrumentTitle.second
        val iconId = if (ObjectsUtils.isNotEmpty(brandName)) {
            paymentContainer.getPaymentHeaderRes(brandName)
        } else {
            paymentContainer.getPaymentIcon(paymentCardInfo.paymentMode)
        }
        return Pair(instrumentTitle.first, iconId)
    }

    /**
     * An open payment sheet suppresses the blocker; a null manager counts as no sheet open.
     */
    private fun hasActivePaymentManager(): Boolean {
        val manager = paymentContainer.paymentManager
        return manager?.isSheetShowing ?: false
    }

    // True unless the payment is already in progress or completed
    private fun isPaymentIncomplete(paymentStatus: String?): Boolean {
        // The comparison ignores case, and a null status matches neither literal, so it counts as
        // incomplete.
        return !"in_progress".equals(
            paymentStatus, ignoreCase = true
        ) && !"completed".equals(
            paymentStatus, ignoreCase = true
        )
    }

    private fun canShowPaymentOption(paymentCardInfo: PaymentCardInfo?): Boolean {
        // The mode is lowercased with the default locale. ola_money and ola_credit allow the sheet
        // only when the total balance is exactly 0.0. The three wallet modes never allow it. Every
        // other mode allows it, including a null info or a null mode, which fall to the else
        // branch.
        val mode = paymentCardInfo?.paymentMode?.lowercase(Locale.getDefault())
        return when (mode) {
            "ola_money" -> paymentContainer.olaMoneyBalance.totalBalance == 0.0
            "ola_credit" -> paymentContainer.olaCreditBalance.totalBalance == 0.0
            "paytm_wallet" -> false
            "phonepe_wallet" -> false
            "amazonpay_wallet" -> false
            else -> true
        }
    }

    private fun shouldShowBlocker(blockerResponse: PaymentBlockerResponse?): Boolean {
        val info = trackViewModel.paymentDetails
        val displayCount = sessionInfo?.shouldShowInTripBlockerSheet ?: false
        val blockerShownCount = sessionInfo?.inTripBlockerShownCount ?: 0
        // Every condition must hold: the session flag is set, the parent is visible, no payment
        // sheet is open, a response exists, and the shown count is below maxDisplayCount (count 2
        // with max 3 passes; count 3 does not). The booking state must also equal "IN_PROGRESS",
        // the payment must not be in progress or completed, and the mode must be allowed. A null
        // session makes the flag false, so nothing is shown.
        return displayCount && parentFragmentVisible.isEnabled && !hasActivePaymentManager() && blockerResponse != null && blockerShownCount < blockerResponse.maxDisplayCount && StringUtils.isEqual(
            "IN_PROGRESS",
            trackViewModel.bookingState
        ) && isPaymentIncomplete(info?.paymentStatus) && canShowPaymentOption(
            info
        )
    }

    private fun showBlockerSheet() {
        val blockerResponse = trackViewModel.paymentBlocker
        val paymentMode = trackViewModel.paymentMode
        val info = trackViewModel.paymentDetails
        if (!shouldShowBlocker(blockerResponse)) return
        // The flag is cleared and the count bumped before the view is built. A later resume then
        // shows nothing until the flag is set again, and this display counts toward
        // maxDisplayCount.
        sessionInfo?.let {
            it.shouldShowInTripBlockerSheet = false
            it.inTripBlockerShownCount += 1
        }
        // Non-null here, because shouldShowBlocker returned true only for a non-null response, and
        // this is the same value read above.
        val details = blockerResponse!!
        val uiModel = InTripBlockerSheetView.InTripBlockerSheetUiModel().apply {
            header = details.header
            subHeader = details.subHeader
            paymentText = details.paymentText
            ctaPay = details.ctaPay
            ctaNotPay = details.ctaNotPay
            timerEnabled = details.timerEnabled
            etaMillis = trackViewModel.etaMillis
            cutOffWarningTime = details.cutOffWarningTime
            timerEnabled = details.timerEnabled
            showOffers = details.showOffers
            offers = sessionInfo?.paymentDetails?.offers as ArrayList<PaymentOffer>?
            info?.let {
                // UPI intent modes show the matching app's icon and name. When no app is found,
                // the sheet shows the add-card drawable and the upi_app_not_found string.
                if (it.paymentMode?.contains("upi_intent") == true) {
                    val appDetails = paymentContainer.getUpiIntentApp(
                        trackViewModel.paymentDetails?.paymentMode,
                        trackViewModel.paymentDetails?.instrumentId
                    )
                    if (appDetails != null) {
                        iconImage = appDetails.iconImage
                        paymentName = appDetails.name
                    } else {
                        iconRes = R.drawable.add_card_payment_sheet
                        paymentName = context.getString(R.string.upi_app_not_found)
                    }
                } else {
                    // Other modes take their title and icon from resolvePaymentLabel, plus
                    // instrument attributes from the payment controller keyed by the entity
                    // instrument id.
                    val instrumentTitle = resolvePaymentLabel(it)
                    iconRes = instrumentTitle.second
                    paymentName = instrumentTitle.first
                    instrumentAttributes =
                        trackViewModel.paymentController.getInstrumentAttributes(it.entityInstrumentId)
                }
            }
            // The icon row is built only when the timer is disabled; with the timer on,
            // instrumentItems is left unset.
            val showIconsList = !details.timerEnabled
            if (showIconsList) {
                instrumentItems = buildInstrumentItems()
            }
            // The listener keeps the payment info and payment mode as they were read at display
            // time, not when a button is tapped.
            listener = InTripBlockerListener(info, this, details, paymentMode)
        }

        val blockerSheetView = InTripBlockerSheetView(context)
        blockerSheetView.bind(uiModel)

        // On later displays, setContentView swaps in the newly bound view, so the sheet never
        // shows stale content.
        if (blockerSheetDialog == null) {
            blockerSheetDialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        }

        blockerSheetDialog?.let { sheetDialog ->
            sheetDialog.setContentView(blockerSheetView.parentLayout)
            // Tapping outside cancels the dialog.
            sheetDialog.setCanceledOnTouchOutside(true)
            sheetDialog.show()

            CashlessAnalytics.trackUpsellCashlessBottomsheetShown(
                uiModel.sheetId,
                userInfo?.omUserType,
                trackViewModel.paymentDetails?.instrumentType,
                "",
                uiModel.offerTitle,
                uiModel.offerAmount,
                trackViewModel.serviceType
            )
            // Must follow setContentView, because the behavior is taken from the parent of the
            // content view, which the dialog supplies. Setting STATE_EXPANDED opens the sheet
            // fully instead of at its peek height.
            val behavior =
                BottomSheetBehavior.from(blockerSheetView.parentLayout.parent as View)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            analytics.trackPaymentBlockerShown(
                details.ctaPay,
                details.ctaNotPay,
                info?.paymentMode
            )
        }
    }

    /**
     * Actions that open, change or pick a payment leave the counter unchanged. Any other action
     * sets the shown count to maxDisplayCount, which fails the count check in shouldShowBlocker
     * from then on. Nothing changes if the session or the blocker response is null.
     */
    fun onPaymentAction(actionType: PaymentFlow) {
        when (actionType) {
            PaymentFlow.OPEN_PAYMENTS, PaymentFlow.OPEN_PAYMENTS_FROM_CTA, PaymentFlow.CHANGE, PaymentFlow.SELECT_UPI_INTENT_ACTION -> {
            }

            else -> {
                sessionInfo?.let { session ->
                    trackViewModel.paymentBlocker?.let {
                        session.inTripBlockerShownCount = it.maxDisplayCount
                    }
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Stops observing, so no callbacks reach this presenter after its owner is destroyed.
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // The sheet never stays up across a pause; on the next resume, shouldShowBlocker decides
        // again whether to show it.
        hideBlockerSheet()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        showBlockerSheet()
    }

    /**
     * The screen argument receives the view model's paymentMode at construction and is reported as
     * the screen field in every CTA analytics event.
     */
    inner class InTripBlockerListener(
        private val info: PaymentCardInfo?,
        private val model: InTripBlockerSheetView.InTripBlockerSheetUiModel,
        private val details: PaymentBlockerResponse,
        private val screen: String?,
    ) : InTripBlockerSheetView.SheetListener {
        /**
         * Opens payment selection. offerClick only picks the analytics label, and the sheet is
         * always hidden afterwards.
         */
        override fun onPaymentClick(offerClick: Boolean) {
            paymentContainer.onChangePaymentClicked()
            analytics.trackPaymentBlockerCtaClicked(
                if (offerClick) "offers_click" else "arrow_click",
                "",
                screen
            )
            hideBlockerSheet()
        }

        override fun onPositiveClick() {
            // Card and UPI modes marked as prepayment go straight to pay-now, with a cashless
            // analytics event. Those modes without prepayment, and every other mode including
            // null, open the change-payment flow instead.
            when (info?.paymentMode?.lowercase(
                Locale.getDefault()
            )) {
                "credit_card", "prepaid_card", "debit_card", "upi_intent", "vpa", "upi_account" -> {
                    if (info?.isPrePayment == true) {
                        CashlessAnalytics.trackPayOnlineCtaClicked(
                            trackViewModel.getFareText(),
                            userInfo?.omUserType,
                            trackViewModel.paymentDetails?.instrumentType,
                            "",
                            model.offerTitle,
                            model.offerAmount,
                            "success",
                            "bottomsheet"
                        )
                        paymentContainer.onPayNow()
                    } else {
                        paymentContainer.onChangePaymentClicked()
                    }
                }

                else -> paymentContainer.onChangePaymentClicked()
            }
            // Logs the pay CTA text whichever branch ran above.
            analytics.trackPaymentBlockerCtaClicked(details.ctaPay, "", screen)
            hideBlockerSheet()
        }

        override fun onNegativeClick() {
            // Declining only logs and hides; the display was already counted when the sheet was
            // shown.
            analytics.trackPaymentBlockerCtaClicked(details.ctaNotPay, "", screen)
            hideBlockerSheet()
        }
    }
}
