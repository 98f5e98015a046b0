/*
 * Context extensions that resolve color resources and show a short, bottom-anchored toast built
 * from a custom layout.
 */
package com.brasanix.ola_finance.utils

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.brasanix.finance.R

internal fun Context.getContextColor(color: Int) = ContextCompat.getColor(this, color)
internal fun Context.getColorStateList(color: Int): ColorStateList {
    // The list has a single state, enabled, which maps to the resolved color.
    val selectedStates = arrayOf(intArrayOf(android.R.attr.state_enabled))
    val fillColor = intArrayOf(getContextColor(color))
    return ColorStateList(selectedStates, fillColor)
}

internal fun Context.showCustomToast(message: String?) {
    // A null message becomes an empty string for makeText; the custom view set below supplies what
    // is shown.
    val toast = Toast.makeText(
        this,
        if (message == null)
            ""
        else message, Toast.LENGTH_SHORT
    )

    val view = LayoutInflater.from(this).inflate(
        R.layout.custom_toast, null
    )
    val text = view.findViewById<TextView>(R.id.toast_message)
    // A null or empty message leaves the layout's own text unchanged.
    if (message?.isNotEmpty() == true)
        text.text = message
    toast.view = view
    // Spans the full width at the bottom, raised by the offset dimension truncated to whole
    // pixels.
    toast.setGravity(
        Gravity.BOTTOM or Gravity.FILL_HORIZONTAL,
        0,
        this
            .resources.getDimension(R.dimen.toast_y_offset)
            .toInt()
    )
    toast.duration = Toast.LENGTH_SHORT
    toast.show()
}
