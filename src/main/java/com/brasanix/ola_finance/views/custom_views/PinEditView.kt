package com.brasanix.ola_finance.views.custom_views

import android.content.Context
import android.util.AttributeSet

/**
 * The OTP entry: a row of one-digit fields, built for the length given. Its fields and keyboard
 * handling are those of the app's pin view.
 */
class PinEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : yoda.pedal.PinEditView(context, attrs, defStyleAttr) {

    override fun setPinLength(length: Int): PinEditView {
        super.setPinLength(length)
        return this
    }

    /**
     * Lays out one field per digit of the pin length; digits already entered are lost.
     */
    fun build(): PinEditView {
        buildPinFields()
        return this
    }

    /**
     * Empties every field by laying them out afresh.
     */
    fun clearPin() {
        buildPinFields()
    }
}
