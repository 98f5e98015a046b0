/*
 * Shows a bottom sheet dialog that cannot be hidden by dragging and opens expanded, with header,
 * sub-header and footer text, a confirm button and a scrolling list of landmark rows built by
 * LandmarkAdapter. The constructor inflates the layout and sets up the dialog once. render fills
 * the views from a UiModel and caps the scroll area's height. show opens the dialog and scrolls
 * back to the top.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.DirectionBottomSheetBinding
import yoda.extensions.loadImage
import yoda.extensions.setDebounceClickListener
import yoda.rearch.models.track.TrackResponseModel

class DirectionBottomSheet(context: Context) {
    private val screenHeight = context.resources.displayMetrics.heightPixels
    private val binding = DirectionBottomSheetBinding.inflate(LayoutInflater.from(context))
    private val sheet = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
    private val headerText = binding.headerTxt
    private val subHeaderText = binding.subHeaderTxt
    private val footerText = binding.footerTxt
    private val subHeaderImage = binding.subHeaderImg
    private val footerImage = binding.footerImg
    private val confirmButton = binding.confirmBtn
    private val landmarkList = binding.landmarkList
    private val scrollView = binding.scrollView
    private val rootView = binding.rootView

    init {
        setupSheet(context, binding.root)
    }

    private fun setupSheet(context: Context, mainView: View) {
        sheet.setContentView(mainView)
        sheet.setCanceledOnTouchOutside(true)
        // setContentView wraps mainView in the dialog's sheet container, so this lookup must come
        // after it; the behavior belongs to that parent, not to mainView itself.
        val bottomSheetBehavior = BottomSheetBehavior.from(mainView.parent as View)
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        landmarkList.layoutManager = LinearLayoutManager(context)
    }

    fun dismiss() {
         sheet.dismiss()
    }

    fun render(uiModelData: UiModel?) {
        // A null model leaves every view as it was.
        uiModelData ?: return
        headerText.text = uiModelData.headerTxt
        subHeaderText.text = uiModelData.subHeaderTxt
        footerText.text = uiModelData.footerTxt
        confirmButton.text = uiModelData.cta
        subHeaderImage.loadImage(uiModelData.subHeaderImg, R.drawable.ic_walking)
        footerImage.loadImage(uiModelData.footerImg, R.drawable.ic_otp)
        // A null list sets the adapter to null, which clears rows from an earlier render.
        landmarkList.adapter = uiModelData.infoCardBodyList?.let { LandmarkAdapter(it) }
        // Each render replaces the listener, so the button only ever dismisses the sheet.
        confirmButton.setDebounceClickListener {
            dismiss()
        }
        ConstraintSet()?.apply {
            clone(rootView)
            // The scroll view's height is capped at the screen height minus 470 pixels, so a 2400
            // px screen gives a 1930 px maximum.
            constrainMaxHeight(R.id.scroll_view, screenHeight - 470)
            applyTo(rootView)
        }
    }

    fun show(){
        sheet.show()
        // This runs after show so that a reopened sheet starts at the top and not where it was
        // last scrolled.
        scrollView.scrollTo(0,0)
    }

    data class UiModel(
        val headerTxt: String?,
        val subHeaderTxt: String?,
        val footerTxt: String?,
        val cta: String?,
        val subHeaderImg: String?,
        val footerImg: String?,
        val infoCardBodyList: List<TrackResponseModel.InfoCardBody>?
    )
}
