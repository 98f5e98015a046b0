/*
 * Both calls find the window's focused view, or its decor view when nothing has focus, and ask the
 * input method service to hide or show the keyboard for that view.
 */
package com.brasanix.ola_finance.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows or hides the soft keyboard of an activity's window. A null activity is ignored.
 */
object KeyboardUtils {

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        // A null activity, or one without a window, returns before anything is looked up.
        val window = activity?.window ?: return
        val view: View = activity.currentFocus ?: window.decorView
        inputMethodManager(activity)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        val view: View = activity.currentFocus ?: window.decorView
        inputMethodManager(activity)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Returns null when the service is not an InputMethodManager, and both callers then do
     * nothing.
     */
    private fun inputMethodManager(activity: Activity): InputMethodManager? =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
}
