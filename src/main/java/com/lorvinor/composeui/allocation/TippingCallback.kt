/*
 * Events that tipping logic sends to its host: tip chosen, amount set, custom input, CTA
 * visibility, reset and dismissal.
 */
package com.lorvinor.composeui.allocation

/**
 * Callback Interface for callback to be triggered.
 */
interface TippingCallback {
    fun onTipSelected(
        tipAmount: Int?,
        tipPercentage: Double?,
    )

    fun setCtaHidden(hideCta: Boolean)

    fun onCustomTipInput(
        tippingRules: Map<String, Int>?,
        input: String,
    )

    fun onTipAmountSet(tipAmount: Int?)

    fun onTipReset()

    fun onDismiss()
}
