package com.ixtatix.maps.navigation.v5.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * View helpers of the navigation markers.
 */
object ErrorAction {
    /**
     * Draws the view, measured to its content, into a new bitmap.
     */
    @JvmStatic
    fun getBitmapFromView(view: View): Bitmap {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
