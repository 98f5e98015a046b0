/*
 * Set a view GONE or VISIBLE only when it differs, returning the view for chaining.
 */
package com.brasanix.ola_finance.utils

import android.view.View

fun View.hide(): View {
    if (this.visibility != View.GONE) {
        this.visibility = View.GONE
    }
    return this
}

fun View.show(): View {
    if (this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    }
    return this
}
