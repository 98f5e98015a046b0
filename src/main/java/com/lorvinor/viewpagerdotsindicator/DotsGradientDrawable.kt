package com.lorvinor.viewpagerdotsindicator

import android.graphics.drawable.GradientDrawable

/**
 * The drawable of one dot, whose colour can be read back.
 */
class DotsGradientDrawable : GradientDrawable() {
    @set:JvmName("setDotsColor")
    var color: Int = 0
        set(value) {
            field = value
            setColor(value)
        }
}
