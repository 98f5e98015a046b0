/*
 * Dismisses the owning credit bottom sheet fragment once its sheet settles collapsed, hidden or
 * half-expanded; sliding alone triggers nothing.
 */
package com.ixtatix.maps.mapslibrary.bottomsheet

import android.view.View

class BottomSheetStateCallback(private val fragment:com.ixtatix.maps.mapslibrary.bottomsheet.OlaMapsCreditBottomSheetFragment):
    com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback()
{
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Only these three resting states dismiss, so a drag that settles back at expanded keeps
        // the sheet open.
        if (newState == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED ||
            newState == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN ||
            newState == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
        ) {
            fragment.dismiss()
        }
    }
}
