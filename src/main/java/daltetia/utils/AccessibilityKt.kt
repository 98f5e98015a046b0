@file:JvmName("AccessibilityKt")

package daltetia.utils

import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import daltetia.search.dashboard.DashboardDropAddressBar

/**
 * isAccessibilityHeading exists only from API 28 (P); on older versions these helpers do nothing,
 * so callers need no version check.
 */
fun View.setViewHeading() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.isAccessibilityHeading = true
    }
}

fun TextView.setTextViewHeading() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.isAccessibilityHeading = true
    }
}

fun AppCompatTextView.setAppCompatTextViewHeading() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.isAccessibilityHeading = true
    }
}

fun DashboardDropAddressBar.setDropAddressBarHeading() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.isAccessibilityHeading = true
    }
}

/**
 * stateDescription exists only from API 30 (R); below that the value is dropped.
 */
fun AppCompatImageView.setImageStateDescription(value: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        this.stateDescription = value
    }
}

/**
 * Marks the view as a heading for accessibility services (API 28 and above).
 */
fun setAsHeading(view: View) {
    view.setViewHeading()
}

/**
 * The state that accessibility services read out for the view (API 30 and above).
 */
fun setStateDescription(view: View, value: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        view.stateDescription = value
    }
}

/**
 * The label that accessibility services read out for the view.
 */
fun setAccessibilityLabel(view: View, label: String?) {
    view.contentDescription = label
}
