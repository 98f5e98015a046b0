package com.razorpay.upi.turbo_view

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver

internal class NpciLayoutChangeListener(val activity: Activity) :
    ViewTreeObserver.OnGlobalLayoutListener {
    // The input's id is not known at compile time, so it is resolved by name.
    private val etMpinId: Int = activity.resources.getIdentifier("id/form_item_input", null, activity.packageName)
    /**
     * Runs on every layout pass until the field is found, then removes itself so focus is
     * requested only once.
     */
    override fun onGlobalLayout() {
        // A zero id means the resource name does not exist, so waiting for further layouts is
        // pointless.
        if (etMpinId == 0) {
            activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            return
        }
        val externalEditText = activity.findViewById<View>(etMpinId) ?: return
        externalEditText.requestFocus()
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
