package com.lorvinor.composeui.allocation

import com.lorvinor.composeui.models.allocation.tipping.AllocationDriverTipping
import com.lorvinor.composeui.models.allocation.tipping.Tip
import com.lorvinor.composeui.models.allocation.tipping.TippingRule

/**
 * Data class to represent state.
 */
data class TippingModel(
    val allocationDriverTipping: AllocationDriverTipping?,
    val selectedTip: Tip?,
    val timeLeft: Int,
    val currentTipRule: TippingRule?,
)
