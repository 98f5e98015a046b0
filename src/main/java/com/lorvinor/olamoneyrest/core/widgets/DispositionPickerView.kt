package com.lorvinor.olamoneyrest.core.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Sheet content that lists the complaint dispositions under a title. A tap on a row hands its text
 * to the listener; closing the sheet is left to the listener.
 */
class DispositionPickerView(
    context: Context?,
    titleRes: Int,
    private val listener: DispositionListener,
    options: List<String>?
) : LinearLayout(context) {

    interface DispositionListener {
        fun onDispositionPicked(content: String?)
    }

    init {
        orientation = VERTICAL
        val padding = dp(16)
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            setText(titleRes)
            setTypeface(typeface, Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(0, 0, 0, dp(8))
        })
        options?.forEach { option ->
            addView(TextView(context).apply {
                text = option
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setPadding(0, dp(12), 0, dp(12))
                setOnClickListener { listener.onDispositionPicked(option) }
            })
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
