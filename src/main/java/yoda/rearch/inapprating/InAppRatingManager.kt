/*
 * Decides whether to show a pre-prompt before launching the Google Play in-app review flow for a
 * named touch point. triggerInAppRating is the entry point: it checks the touch point against the
 * session's list and stores it for analytics. It then shows the FTUX bottom sheet when that is
 * enabled and not yet shown, or requests the review directly. The sheet's buttons reach the
 * listener, which dismisses the dialog and, on the positive button only, requests the review.
 * Session flags are read from and written to BookingRepository's current detailsLive value.
 */
package yoda.rearch.inapprating

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewManagerFactory
import com.lorvinor.customer.R
import yoda.extensions.ignoreMessage
import yoda.rearch.core.BookingRepository

class InAppRatingManager(private val context: Context) {

    interface InAppRatingFtuxListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    /**
     * Set by triggerInAppRating before any event is tracked, so every event carries the touch
     * point that started the flow.
     */
    private var touchPoint: String? = null
    /**
     * Created on first use in showFtuxSheet and reused by later calls.
     */
    private var dialog: BottomSheetDialog? = null
    private val listener = object : InAppRatingFtuxListener {
        override fun onPositiveClick() {
            InAppRatingAnalytics.trackFtuxPositiveClick(touchPoint)
            dismissDialog()
            requestReview()
        }

        override fun onNegativeClick() {
            InAppRatingAnalytics.trackFtuxNegativeClick(touchPoint)
            dismissDialog()
        }
    }

    private fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Method used to request the in app review from the API
     */
    private fun requestReview() {
        // Tracked before the request is made, whether or not it later succeeds.
        InAppRatingAnalytics.trackApiInitialise(touchPoint)
        val reviewManager = ReviewManagerFactory.create(context)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                Log.d("IN_APP_RATING", "** API ** LAUNCH")
                // launchReviewFlow needs an Activity, so this manager must be constructed with an
                // Activity context.
                val flow = reviewManager.launchReviewFlow(context as Activity, reviewInfo)
                // Completion of the flow does not report whether the user actually left a review,
                // so only the completion is logged.
                flow.addOnCompleteListener { task1 ->
                    Log.d("IN_APP_RATING", "**** FLOW COMPLETED **" + task1.isComplete)
                    ignoreMessage("Flow Completed")
                }
            } else {
                Log.d("IN_APP_RATING", "** FAILED ** ")
                ignoreMessage("There was some problem")
            }
        }
    }

    private fun isTouchPointEligible(touchPoint: String): Boolean {
        val touchPoints = BookingRepository.getInstance().detailsLive.value
                ?.inAppRatingTouchPoint
        // A null list makes every touch point ineligible.
        return touchPoints != null && touchPoints.contains(touchPoint)
    }

    private fun shouldShowFtux(): Boolean {
        val session = BookingRepository.getInstance().detailsLive.value
        return session != null && session.inAppRatingFtuxEnable &&
                BookingRepository.getInstance().detailsLive.value?.isInAppRatingFtuxShown == false
    }

    /**
     * Method to show the Ftux
     */
    private fun showFtuxSheet() = with(InAppRatingFtuxView(context, listener)) {
        if (dialog == null) {
            dialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        }
        dialog?.apply {
            // Each call builds a fresh InAppRatingFtuxView and replaces the dialog's previous
            // content with its root.
            setContentView(parentLayout)
            setCanceledOnTouchOutside(true)
            show()

            // This flag lives only in the in-memory session. Once set, shouldShowFtux returns
            // false, so later eligible triggers go straight to requestReview.
            BookingRepository.getInstance().detailsLive.value?.isInAppRatingFtuxShown = true

            // The parent is the sheet container that setContentView created. Forcing it to
            // expanded shows the whole prompt instead of the peek height.
            val bottomSheet: View = parentLayout.parent as View
            val from = BottomSheetBehavior.from(bottomSheet)
            from.state = BottomSheetBehavior.STATE_EXPANDED
            InAppRatingAnalytics.trackFtuxShown(touchPoint)

        }
        // Gives showFtuxSheet a Unit result instead of the result of apply.
        Unit
    }

    /**
     * Method to initiate the in app rating
     * @param touchPoint is the touch point that has to be configured for In App Rating
     **/
    fun triggerInAppRating(touchPoint: String) {
        // An ineligible touch point returns before any tracking, and the previously stored
        // touchPoint is left unchanged.
        if (!isTouchPointEligible(touchPoint)) return
        this.touchPoint = touchPoint
        // For example, if the session has FTUX enabled and the shown flag is false, the sheet
        // appears. A second trigger then finds the flag true and calls requestReview.
        if (shouldShowFtux()) {
            showFtuxSheet()
        } else {
            requestReview()
        }
    }

}
