@file:JvmName("ViewExtensionsKt")

package yoda.extensions

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import kotlin.math.abs
import quanolor.clicklistener.DebounceClickListener

/**
 * A kotlin way of using extra functionalities over views
 */

/**
 * Converts a dp value to pixels
 */
fun Int.dpToPixels() = this * Resources.getSystem().displayMetrics.density

/**
 * Returns true if the View.visibility == GONE.
 */
fun View.isGone(): Boolean = visibility == View.GONE

/**
 * Returns true if the View.visibility == VISIBLE.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Any existing click listener on this view is replaced.
 */
fun View.setDebounceClickListener(onClick: () -> Unit) {
    this.setOnClickListener(null)
    this.setOnClickListener(
        DebounceClickListener {
            onClick.invoke()
        }
    )
}

fun View.setDebounceClickListenerWithView(onClick: (View) -> Unit) {
    this.setOnClickListener(null)
    this.setOnClickListener(
        DebounceClickListener {
            // The callback receives the view this listener was set on.
            onClick.invoke(this)
        }
    )
}

/**
 * Convinience method to call a block on ViewGroup?
 */
inline fun ViewGroup?.ifNotNull(block: (ViewGroup) -> Unit) {
    if (this != null) {
        block(this)
    }
}

/**
 * Calls the block with this view when it is not null, for any kind of view.
 */
fun <T : View> T?.runIfNotNull(block: (T) -> Unit) {
    if (this != null) {
        block(this)
    }
}

/**
 * Sets the view visibility to View.GONE
 */
fun View.setGone() {
    visibility = View.GONE
}

/**
 * Sets the view visibility to View.INVISIBLE
 */
fun View.setInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Sets the view visibility to View.VISIBLE
 */
fun View.setVisible() {
    visibility = View.VISIBLE
}

/**
 * Sets each given view's visibility to View.GONE; null views are skipped.
 */
fun setGone(vararg views: View?) {
    views.forEach { it?.setGone() }
}

/**
 * Sets each given view's visibility to View.VISIBLE; null views are skipped.
 */
fun setVisible(vararg views: View?) {
    views.forEach { it?.setVisible() }
}

// Moves this value towards compareWith by their difference divided by scaleFactor,
// when the larger of the two divided by the smaller exceeds allowedDiff
fun Float.easeTowards(compareWith: Float, allowedDiff: Float, scaleFactor: Float): Float {
    // Example: 10 easing towards 30 with allowedDiff 2 and scaleFactor 4 gives a ratio of 3, which
    // is above 2, so the result is 10 + 20/4 = 15. Equal values are returned unchanged.
    var currentVar = this
    // A zero scaleFactor would divide by zero, so the value is returned as is.
    if (scaleFactor == 0f) return currentVar
    if (compareWith > currentVar) {
        val ratio = compareWith / currentVar
        if (ratio > allowedDiff) {
            currentVar += abs(compareWith - currentVar).div(scaleFactor)
        }
    } else if (currentVar > compareWith) {
        val ratio = currentVar / compareWith
        if (ratio > allowedDiff) {
            currentVar -= abs(compareWith - currentVar).div(scaleFactor)
        }
    }
    return currentVar
}

fun View.showKeyboard() {
    // The soft keyboard is only requested when the view actually gains focus.
    if (requestFocus()) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            this,
            InputMethodManager.SHOW_FORCED
        )
    }
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        this.windowToken,
        0
    )
}
