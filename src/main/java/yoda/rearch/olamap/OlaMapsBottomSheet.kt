/*
 * Shows a bottom sheet dialog whose inflated content is sized to 92% of the screen height and
 * opened fully expanded. Any move to the hidden, collapsed or half-expanded state closes the
 * dialog, so the sheet is either fully open or gone. The sheet's container is made transparent,
 * and a placeholder image gets rounded top corners so that the sheet's top edge shows them.
 */
package yoda.rearch.olamap

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.imageview.ShapeableImageView
import com.lorvinor.customer.R
import com.lorvinor.customer.model.DeviceInfo

class OlaMapsBottomSheet : BottomSheetDialogFragment() {

    private val cornerRadius = 16f

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the view is returned unattached for the dialog to place.
        val view = inflater.inflate(R.layout.fragment_ola_maps_sheet, container, false)

        // Base height = 92% of screen
        val rootHeight = (DeviceInfo.getScreenHeight() * 0.92).toInt()

        // Apply to root layout
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            rootHeight
        )
        // The new params hold full width and the 92% height in pixels, computed once when the view
        // is created.
        view.layoutParams = layoutParams

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyRoundedPlaceholder(view)
        // The as? cast gives null if the dialog is missing or is not a BottomSheetDialog. In that
        // case no behavior is set up and the sheet never auto-dismisses.
        val bottomSheetDialog = dialog as? BottomSheetDialog
        val behavior = bottomSheetDialog?.behavior
        behavior?.let {
            it.state = BottomSheetBehavior.STATE_EXPANDED // Force expanded on load
            it.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // A drag that settles collapsed or half-expanded dismisses the dialog, the
                    // same as hiding it.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED ||
                        newState == BottomSheetBehavior.STATE_HALF_EXPANDED
                    ) {
                        dismiss()
                    }
                }

                // Slide progress is not used.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    /**
     * The cast throws if the view has no parent. The parent's background is cleared so that only
     * the image's shape shows, and only the two top corners get the 16 radius.
     */
    private fun applyRoundedPlaceholder(view: View) {
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        val imageView: ShapeableImageView = view.findViewById(R.id.bottom_sheet_placeholder_img)
        val shapeAppearanceModel = imageView.shapeAppearanceModel.toBuilder()
            .setTopLeftCorner(0, cornerRadius)
            .setTopRightCorner(0, cornerRadius)
            .build()
        imageView.shapeAppearanceModel = shapeAppearanceModel
    }

    companion object

}
