package com.razorpay.upi.turbo_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

/**
 * Process-wide holder for a colour string and context, used to build a rounded background.
 */
class DynamicColorManager {
    @JvmField
    var colorValue: String? = null
    var context: Context? = null

    /** The same as context. */
    var applicationContext: Context?
        get() = context
        set(value) { context = value }

    /** The same as colorValue. */
    var colorHexCode: String?
        get() = colorValue
        set(value) { colorValue = value }

    companion object {
        private var instance: DynamicColorManager? = null
        private var initialized: Boolean? = null
        /**
         * Kept in the companion and built once, so later calls return the same drawable, even after
         * colorValue or context changes, until it is reset through cachedPrimaryColor.
         */
        private var cachedDrawable: LayerDrawable? = null

        /** The built background; setting null has it built again from the current colour. */
        var cachedPrimaryColor: LayerDrawable?
            get() = cachedDrawable
            set(value) { cachedDrawable = value }

        /** The same as cachedPrimaryColor. */
        var cachedSecondaryColor: LayerDrawable?
            get() = cachedDrawable
            set(value) { cachedDrawable = value }

        /** Gives the manager holding the colour configuration. */
        @JvmField
        val holder = Holder()

        // Lazily created singleton instance
        fun getInstance(): DynamicColorManager {
            if (instance == null) {
                // The second check inside the lock stops a thread that waited on the lock from
                // replacing an instance created meanwhile.
                synchronized(this) {
                    if (instance == null) {
                        instance = DynamicColorManager()
                    }
                }
            }
            return instance!!
        }

    }

    class Holder {
        fun getConfig(): DynamicColorManager = getInstance()
    }

    fun getBackgroundDrawable(): LayerDrawable {
        // Both fields must be set before the first call.
        if (colorValue == null || context == null) {
            // throw an exception
            throw RuntimeException("Initialize the DynamicColorManager first.")
        }
        if (cachedDrawable != null) {
            return cachedDrawable!!
        }
        // Throws IllegalArgumentException if colorValue is not a colour string Color can parse.
        val color: Int = Color.parseColor(colorValue!!)
        val radius: Float = UtilApp.convertDpToPixels(context!!, 6f).toFloat()
        // Eight values give an x/y radius pair for each of the four corners.
        val outerRectiDs: FloatArray =
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        // Gradient overlay
        val gd = GradientDrawable()
        // Alpha 25 of 255 is about 10%: a light dark-to-light sheen from top to bottom.
        gd.colors = intArrayOf(
            Color.argb(25, 0, 0, 0),
            Color.argb(25, 255, 255, 255)
        )
        gd.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        gd.cornerRadii = outerRectiDs
        val shape = RoundRectShape(outerRectiDs, null, null)
        val roundedRectDrawable = ShapeDrawable(shape)
        roundedRectDrawable.paint.color = color
        // The solid fill is layer 0 and the gradient is drawn over it.
        cachedDrawable = LayerDrawable(arrayOf<Drawable>(roundedRectDrawable, gd))
        cachedDrawable!!.setLayerInset(0, 0, 0, 0, 0)
        cachedDrawable!!.setLayerInset(1, 0, 0, 0, 0)
        return cachedDrawable!!
    }
}
