/*
 * Decides, each time the owner lifecycle resumes, whether to show the track view model's in-trip
 * info sheet as a bottom-sheet dialog, and dismisses that dialog on pause. On resume,
 * showNudgeIfNeeded passes the sheet, the payment-pending flag and the session flags to
 * shouldShowNudge, which gates the display. It then builds a UI model either through
 * buildNudgeUiModel for "postpaid_upsell" sheets or inline with setUpNudgeListener, and hands it
 * to showNudgeSheet. The session's flag and shown counter are changed before each display, and one
 * dialog instance is kept and reused across displays.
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
import yoda.rearch.analytics.PostpaidAnalytics
import yoda.rearch.models.track.InfoSheet

class InTripInfoNudgeHelper(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val trackViewModel: TrackRideViewModel,
    private val sessionInfo : CustomerSession?,
    private val userInfo : UserProfile?,
    private val parentFragmentVisible: Toggleable,
    private val nudgeListener: InTripInfoView.NudgeListener) : DefaultLifecycleObserver {
    /**
     * Created on the first display and reused after that; dismissBottomSheet does nothing while it
     * is still null.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private val trackRideAnalytics =  TrackRideAnalytics()
    init {
        // Registering here means the owner's lifecycle brings this observer up to its current
        // state, so an already-resumed owner triggers onResume straight away.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun dismissBottomSheet() {
        bottomSheetDialog?.dismiss()
    }

    /**
     * With a null sheet this returns an empty model with no listener and sends no analytics event.
     * The fare string joins two view-model values, so a symbol of "₹" and a fare of "120" give
     * "₹120".
     */
    private fun buildNudgeUiModel(inTripInfoResponse : InfoSheet?): InTripInfoView.InTripInfoNudgeUiModel {
        val nudgeUiModel = InTripInfoView.InTripInfoNudgeUiModel()
        inTripInfoResponse?.let {
            nudgeUiModel.title = it.header
            nudgeUiModel.subTitle = it.description
            nudgeUiModel.positiveText = it.ctaText
            nudgeUiModel.negativeText  = it.secondaryTextCTA
            nudgeUiModel.iconUrl =  it.imgUrl
            nudgeUiModel.fareAmount = it.fareText
            nudgeUiModel.paymentText =  it.paymentText
            nudgeUiModel.type  =  it.type
            nudgeUiModel.paymentLabel = it.blockerType
            nudgeUiModel.fareAmount = it.fareText
            nudgeUiModel.paymentText = it.paymentText
            nudgeUiModel.fareCurrency = trackViewModel.currencySymbol + trackViewModel.fareText
            nudgeUiModel.paymentSubText = trackViewModel.paymentDetails?.paymentTitle
            nudgeUiModel.upsellType = it.action
            nudgeUiModel.paymentIconRes = nudgeListener?.getIconResId()
            // Each click is passed on to the outer listener first, and then the dialog is
            // dismissed.
            nudgeUiModel.listener = object : InTripInfoView.NudgeListener {

                override fun onPositiveClick(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
                    nudgeListener?.onPositiveClick(uiModel)
                    dismissBottomSheet()
                }

                override fun onPaymentClick(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
                    nudgeListener?.onPaymentClick(uiModel)
                    dismissBottomSheet()
                }

                override fun onNegativeClick(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
                    nudgeListener?.onNegativeClick(uiModel)
                    dismissBottomSheet()
                }

                override fun getIconResId(): Int {
                    return nudgeListener?.getIconResId() ?: R.drawable.drawable_mock_image
                }


            }
            // Sent while the model is being built, before the dialog is shown, whenever the sheet
            // is non-null.
            PostpaidAnalytics.trackPostpaidBottomsheetShown(
                trackViewModel.fareText,
                userInfo?.omUserType,
                trackViewModel.paymentDetails?.instrumentType,
                nudgeUiModel.paymentLabel,
                nudgeUiModel.title,
                nudgeUiModel.subTitle,
                trackViewModel.getServiceType()
            )
        }
        return nudgeUiModel
    }

    /**
     * All five checks must pass. A missing maxDisplayCount becomes 0, so such a sheet never shows.
     * For example, with shownCount 1 and maxCount 2 it shows once, the counter rises to 2, and
     * later calls return false.
     */
    private fun shouldShowNudge(shouldShowOnPaymentPending: Boolean,
                                inTripInfoResponse : InfoSheet?,
                                displayInTripBlockerSheet: Boolean?) : Boolean {

        if(inTripInfoResponse == null) return false
        // A null session reads as false here, so no nudge can show without a session.
        val showSheet = sessionInfo?.shouldShowInTripInfoNudgeShownCount ?: false
        val shownCount = sessionInfo?.inTripInfoNudgeShownCount ?: 0
        val maxCount = inTripInfoResponse.maxDisplayCount?.toInt() ?: 0
        return  shouldShowOnPaymentPending &&
                parentFragmentVisible.isEnabled == true &&
                displayInTripBlockerSheet == true &&
            showSheet && shownCount < maxCount
    }
    /**
     * A fresh view is rendered on every call, but setContentView swaps it into the reused dialog.
     */
    private fun showNudgeSheet(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
        val nudgeView = InTripInfoView(context)
        nudgeView.render(uiModel)
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        }
        bottomSheetDialog?.apply {
            setContentView(nudgeView.parentLayout)
            // Only a paymentLabel of "hard", which the postpaid path copies from blockerType,
            // makes the sheet closable only through its buttons. The inline model path never
            // assigns paymentLabel here.
            if(uiModel.paymentLabel == "hard") {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
            else{
                setCanceledOnTouchOutside(true)
                setCancelable(true)
            }
            show()
            // The content's parent is the bottom-sheet container that BottomSheetBehavior.from
            // needs. Setting STATE_EXPANDED opens the sheet fully instead of at its peek height.
            val parentView = (nudgeView.parentLayout.parent as View)
            val behaviour = BottomSheetBehavior.from(parentView)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            trackRideAnalytics.trackNudgeSheetShown()
        }
    }

    /**
     * Reads the view-model state again on each call; if either the sheet or the session is null,
     * nothing is shown.
     */
    private fun showNudgeIfNeeded() {
        val inTripInfoResponse =  trackViewModel.infoSheet
        val isPaymentPending = trackViewModel.isPaymentPending
        val paymentMode = trackViewModel.paymentMode
        inTripInfoResponse?.let { infoSheet ->
            sessionInfo?.let { session ->
                if(shouldShowNudge(isPaymentPending,
                        inTripInfoResponse,
                    sessionInfo?.shouldShowInTripBlockerSheet)) {
                    // The flag is cleared before showing, so later resumes skip the nudge until
                    // something sets it true again. The increment counts toward maxDisplayCount.
                    session.shouldShowInTripInfoNudgeShownCount = false
                    session.inTripInfoNudgeShownCount++
                    val nudgeUiModel = if(inTripInfoResponse.type == "postpaid_upsell")
                        buildNudgeUiModel(inTripInfoResponse)
                    else {
                        InTripInfoView.InTripInfoNudgeUiModel().apply {
                            title = infoSheet.header
                            subTitle = infoSheet.description
                            positiveText = infoSheet.ctaText
                            iconUrl = infoSheet.imgUrl
                            type = infoSheet.type
                        }
                        .apply {
                            setUpNudgeListener(this,infoSheet,paymentMode)
                        }
                    }
                    showNudgeSheet(nudgeUiModel)
                }
            }
        }
    }

    override fun onDestroy(owner :LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
        // Stops any further lifecycle callbacks to this helper. The dialog was already dismissed
        // by the onPause that comes before destroy.
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onPause(owner)
        // Keeps the dialog from staying on screen while the owner is not visible. On resume the
        // flag cleared when it was shown usually stops it from reappearing.
        dismissBottomSheet()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        showNudgeIfNeeded()
    }

    /**
     * Matches the postpaid listener, except that a positive click also logs the CTA text, the
     * sheet type and the payment mode captured when the model was built.
     */
    private fun setUpNudgeListener(nudgeUiModel: InTripInfoView.InTripInfoNudgeUiModel,
                                   infoSheet: InfoSheet, paymentMode : String?){
        nudgeUiModel.listener = object : InTripInfoView.NudgeListener {
            override fun onPositiveClick(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
                trackRideAnalytics.trackPaymentBlockerCtaClicked(infoSheet.ctaText,
                infoSheet.type, paymentMode)
                nudgeListener?.onPositiveClick(uiModel)
                dismissBottomSheet()
            }
            override fun onPaymentClick(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
                nudgeListener?.onPaymentClick(uiModel)
                dismissBottomSheet()
            }

            override fun onNegativeClick(uiModel: InTripInfoView.InTripInfoNudgeUiModel) {
                nudgeListener?.onNegativeClick(uiModel)
                dismissBottomSheet()
            }

            override fun getIconResId(): Int {
                return nudgeListener?.getIconResId() ?: R.drawable.drawable_mock_image
            }
        }
    }
}
