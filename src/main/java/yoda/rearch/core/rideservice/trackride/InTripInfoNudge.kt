/*
 * Shows an informational nudge bottom sheet during a trip, up to a configured number of times,
 * when the fare-breakdown state, visibility and session flags allow it. It registers itself as a
 * lifecycle observer: onResume runs showNudgeIfNeeded, onPause dismisses the dialog and onDestroy
 * unregisters. showNudgeIfNeeded checks isNudgeEligible, updates the shared session flag and
 * counter, and builds a UI model: the fuller buildNudgeModel for the postpaid_upsell type, a
 * minimal one otherwise. That model's callbacks forward to the supplied listener and then dismiss,
 * and showNudgeSheet displays it expanded. The nudge also needs the blocker-sheet session flag to
 * still be true.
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
import yoda.rearch.analytics.InTripInfoAnalytics
import yoda.rearch.core.rideservice.trackride.InTripInfoView.InTripInfoListener
import yoda.rearch.core.rideservice.trackride.InTripInfoView.InTripInfoNudgeUiModel
import yoda.rearch.models.track.InTripInfo

/*
 * Controls the full lifecycle and display logic for the in-trip information nudge bottom sheet.
 * Responsible for:
 *  - Managing lifecycle observation.
 *  - Determining when to show or hide the nudge.
 *  - Building UI model based on InTripInfo configuration.
 *  - Handling listener actions.
 *  - Controlling BottomSheetDialog visibility and analytics.
 */

class InTripInfoNudge(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val trackViewModel: TrackRideViewModel,
    private val rideDetails: CustomerSession?,
    private val userProfile: UserProfile?,
    private val parentFragmentVisible: FragmentVisibility,
    private val listener: InTripInfoListener
) : DefaultLifecycleObserver {

    /**
     * Created on the first display and reused afterwards. Cancelability is set again on each show
     * from the blocker type.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private val analytics = TrackRideAnalytics()

    init {
        // register for lifecycle changes
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun dismissSheet() {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Returns an empty model, with no listener and no viewed event, when inTripInfo is null.
     * Otherwise it copies the nudge texts and adds the fare amount, the card's payment title and
     * the listener's image. It also records the viewed analytics event at build time, before the
     * sheet is shown.
     */
    private fun buildNudgeModel(inTripInfo: InTripInfo?): InTripInfoNudgeUiModel {
        val uiModel = InTripInfoNudgeUiModel()
        inTripInfo?.let { e ->
            uiModel.setHeader(e.header)
            uiModel.setDescription(e.description)
            uiModel.setCtaText(e.ctaText)
            uiModel.setSecondaryCtaText(e.secondaryTextCTA)
            uiModel.setImageUrl(e.imgUrl)
            uiModel.setFareText(e.fareText)
            uiModel.setPaymentText(e.paymentText)

            uiModel.setType(e.type)
            uiModel.setBlockerType(e.blockerType)
            uiModel.setFareText(e.fareText)
            uiModel.setPaymentText(e.paymentText)

            // Plain string concatenation, so a symbol $ and an amount 120 give $120.
            uiModel.setFareAmount(trackViewModel.getCurrencySymbol() + trackViewModel.getFareAmount())
            val card = trackViewModel.getPaymentCardInfo()
            uiModel.setPaymentTitle(card?.paymentTitle)

            uiModel.setAction(e.action)
            uiModel.setImageRes(listener.getImageRes())

            // set listener
            uiModel.setListener(object : InTripInfoListener {
                override fun onCtaClicked(sheetModel: InTripInfoNudgeUiModel) {
                    listener.onCtaClicked(sheetModel)
                    dismissSheet()
                }

                override fun onSecondaryCtaClicked(sheetModel: InTripInfoNudgeUiModel) {
                    listener.onSecondaryCtaClicked(sheetModel)
                    dismissSheet()
                }

                override fun getImageRes(): Int {
                    return listener.getImageRes()
                }

                override fun onCloseClicked(sheetModel: InTripInfoNudgeUiModel) {
                    listener.onCloseClicked(sheetModel)
                    dismissSheet()
                }
            })

            InTripInfoAnalytics.trackInfoNudgeViewed(
                trackViewModel.getFareAmount(),
                userProfile?.omUserType,
                trackViewModel.getPaymentCardInfo()?.instrumentType,
                uiModel.getBlockerType(),
                uiModel.getCtaLabel(),
                uiModel.getNudgeLabel(),
                trackViewModel.getServiceType()
            )
        }
        return uiModel
    }

    /**
     * Needs inTripInfo, the fare-breakdown state, a visible parent fragment, the blocker-sheet
     * flag exactly true (null fails), the nudge flag, and a count below maxDisplayCount. A missing
     * maxDisplayCount becomes 0, so the nudge never shows; a count of 1 with a max of 1 also
     * fails.
     */
    private fun isNudgeEligible(
        isInFareBreakdownState: Boolean,
        inTripInfo: InTripInfo?,
        shouldShowBlockerSheet: Boolean?
    ): Boolean {
        inTripInfo ?: return false
        val shouldShowInTripInfoNudge = rideDetails?.shouldShowInTripInfoNudgeShownCount ?: false
        val inTripInfoCount = rideDetails?.inTripInfoNudgeShownCount ?: 0
        val inTripInfoMaxCount = inTripInfo.maxDisplayCount ?: 0

        return isInFareBreakdownState && (parentFragmentVisible.isVisible()) &&
                shouldShowBlockerSheet == true && shouldShowInTripInfoNudge && inTripInfoCount < inTripInfoMaxCount
    }

    private fun showNudgeIfNeeded() {
        val inTripInfo = trackViewModel.getInTripInfo()
        val isFareEstimate = trackViewModel.isFareEstimate()
        val bType = trackViewModel.getBookingType()
        // Read from the same session field that the blocker controller clears when it shows its
        // own sheet, so once the blocker has been shown the nudge is no longer eligible.
        val shouldShowBlockerSheet = rideDetails?.shouldShowInTripBlockerSheet

        if (!isNudgeEligible(isFareEstimate, inTripInfo, shouldShowBlockerSheet)) {
            return
        }

        // Before showing we account for this dialog in the counts.
        rideDetails?.shouldShowInTripInfoNudgeShownCount = false
        // inTripInfoNudgeShownCount - tracks how many times the nudge was displayed
        rideDetails?.inTripInfoNudgeShownCount = rideDetails?.inTripInfoNudgeShownCount?.plus(1) ?: 1

        // The !! cannot fail, because isNudgeEligible returns false for a null inTripInfo.
        val uiModel = if (inTripInfo!!.type == "postpaid_upsell") {
            buildNudgeModel(inTripInfo)
        } else {
            // Other types get only header, description, CTA text, image and type. Only this path
            // records CTA analytics on click, while the upsell path records a viewed event when
            // its model is built.
            InTripInfoNudgeUiModel().apply {
                setHeader(inTripInfo.header)
                setDescription(inTripInfo.description)
                setCtaText(inTripInfo.ctaText)
                setImageUrl(inTripInfo.imgUrl)
                setType(inTripInfo.type)

                setListener(object : InTripInfoListener {
                    override fun onCtaClicked(uiModel: InTripInfoNudgeUiModel) {
                        analytics.trackCtaClicked(
                            inTripInfo.ctaText,
                            inTripInfo.type,
                            bType
                        )
                        listener.onCtaClicked(uiModel)
                        dismissSheet()
                    }

                    override fun onSecondaryCtaClicked(uiModel: InTripInfoNudgeUiModel) {
                        listener.onSecondaryCtaClicked(uiModel)
                        dismissSheet()
                    }

                    override fun getImageRes(): Int {
                        return listener.getImageRes()
                    }

                    override fun onCloseClicked(uiModel: InTripInfoNudgeUiModel) {
                        listener.onCloseClicked(uiModel)
                        dismissSheet()
                    }
                })
            }

        }
        showNudgeSheet(uiModel)
    }

    private fun showNudgeSheet(uiModel: InTripInfoNudgeUiModel) {
        val view = InTripInfoView(context).apply { bindData(uiModel) }

        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        }

        bottomSheetDialog?.apply {
            setContentView(view.parentLayout)
            // A hard blocker type cannot be closed by a touch outside or by back, so only the
            // sheet's own callbacks close it. Any other type, including null, is cancelable.
            if (uiModel.getBlockerType() == "hard") {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            } else {
                setCanceledOnTouchOutside(true)
                setCancelable(true)
            }
            show()

            // The content view's parent is the bottom sheet container, and expanding it shows the
            // full nudge rather than the peek height.
            val bottomSheetView = view.parentLayout.parent as View
            val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(
                bottomSheetView
            )
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            analytics.trackInfoNudgeShown()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        // The nudge flag was cleared when the sheet was shown, so after this dismissal the nudge
        // comes back on resume only if the session flag is set again.
        super.onPause(owner)
        dismissSheet()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        showNudgeIfNeeded()
    }
}
