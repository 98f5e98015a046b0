/*
 * Gives a view the drawable as its background through a static call.
 */
package com.lorvinor.viewpagerdotsindicator

import android.graphics.drawable.Drawable
import android.view.View

internal object ViewUtils {
    @JvmStatic
    fun setBackground(view: View, drawable: Drawable) {
        view.background = drawable
    }
}
