/*
 * Shows an inflated layout in a bottom sheet dialog that opens fully expanded and goes away when
 * pulled down or when the host pauses. onCreate sets the style first, so onCreateDialog builds the
 * BottomSheetDialog with that theme. The dialog's show listener then expands the sheet and
 * attaches BottomSheetStateCallback, which dismisses this fragment when the sheet leaves the
 * expanded state.
 */
package com.ixtatix.maps.mapslibrary.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class OlaMapsCreditBottomSheetFragment : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {

    companion object {
        private val tag = OlaMapsCreditBottomSheetFragment::class.java.simpleName

        /**
         * Looks up the library's design_bottom_sheet container; if findViewById returns null, the
         * sheet is neither expanded nor given the dismiss callback.
         */
        private fun expandBottomSheet(fragment: OlaMapsCreditBottomSheetFragment, di: DialogInterface) {
            val dialog = di as com.google.android.material.bottomsheet.BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.let {
                val behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(it)
                behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED

                // Add the callback here safely
                behavior.addBottomSheetCallback(BottomSheetStateCallback(fragment))
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, so the theme read in onCreateDialog
        // already holds it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, com.ixtatix.maps.TrackRideDriverModel.bottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no attached context the show listener is never set, and the superclass dialog is
        // returned without the forced expansion.
        val dialog = context?.let { com.google.android.material.bottomsheet.BottomSheetDialog(it, theme) }
        dialog?.setOnShowListener { di ->
            expandBottomSheet(this, di)
        }
        return dialog ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Any pause dismisses the sheet, so it does not come back when the host resumes.
     */
    override fun onPause() {
        super.onPause()
        try {
            dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns this view and the dialog attaches it.
        return inflater.inflate(com.ixtatix.maps.LayoutIds.olaMapsCreditBottomSheet, container, false)
    }
}
