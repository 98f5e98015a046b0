/*
 * Captures display density and pixel size from the default display of the window service, in a
 * data class whose fields Gson maps by name.
 */
package com.razorpay.upi

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.gson.annotations.SerializedName

data class Screen(
        @SerializedName("density") val density: Float,
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int
) {
    companion object {

        fun screenInfo(context: Context): Screen =
                with(
                        BaseUtils.getSystemService(context, Context.WINDOW_SERVICE) as WindowManager
                ) {
                    val screen = defaultDisplay
                    val metrics = DisplayMetrics()
                    // getMetrics fills the passed DisplayMetrics in place, so its fields are read
                    // only after this call.
                    screen.getMetrics(metrics)
                    Screen(metrics.density, metrics.widthPixels, metrics.heightPixels)
                }
    }
}
