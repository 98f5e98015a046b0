/*
 * Events a tipping composable raises: tip index or amount chosen, confirm, custom input, CTA
 * visibility and dismissal.
 */
package com.lorvinor.composeui.allocation

/**
 * Listener Interface for composable to trigger events.
 */
interface TippingListener {
    fun onTipIndexSelected(index: Int)
    fun onTipAmountSelected(amount: Int)
    fun setCtaHidden(hideCta: Boolean)
    fun onConfirm()
    fun onCustomTipInput(
        tippingRules: Map<String, Int>?,
        input: String,
    )

    fun onDismiss()
}
