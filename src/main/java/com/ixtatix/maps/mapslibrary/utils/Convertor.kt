package com.ixtatix.maps.mapslibrary.utils

import android.content.Context
import android.util.TypedValue

/**
 * Unit conversions for map drawing.
 */
class Convertor {
    /**
     * Density-independent pixels to whole pixels, rounded down.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }
}
