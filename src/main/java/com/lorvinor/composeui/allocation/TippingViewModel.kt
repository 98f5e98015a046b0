/*
 * Holds tipping screen state in a StateFlow and the matched tip rule in LiveData, and turns
 * listener events from the UI into TippingCallback calls. The state stays null until
 * updateAllocationTipping creates it. After that, tip selection and tipping updates replace it
 * with copies, and resetState clears it again. A tip selection made while the state is null
 * changes nothing and makes no callback.
 */
package com.lorvinor.composeui.allocation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvinor.composeui.models.allocation.tipping.AllocationDriverTipping
import com.lorvinor.composeui.models.allocation.tipping.Tip
import com.lorvinor.composeui.models.allocation.tipping.TippingRule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages state and logic related to the tipping screen.
 */
class TippingViewModel(private val callback: TippingCallback) {
    private val tippingStateFlow = MutableStateFlow<TippingModel?>(null)
    /**
     * Exposes the mutable flow as read-only; collectors see each new model that the copy-based
     * updates emit.
     */
    val tippingState: StateFlow<TippingModel?> get() = tippingStateFlow

    private val matchedTipRuleLiveData = MutableLiveData<TippingRule>()
    private val matchedTipRuleData: LiveData<TippingRule> = matchedTipRuleLiveData

    fun getMatchedTipRuleLiveData() = matchedTipRuleData

    fun resetState() {
        tippingStateFlow.value = null
    }

    fun postMatchedTipRule(matchedTipRule: TippingRule?) {
        // LiveData.setValue must run on the main thread; a null rule is stored as given.
        matchedTipRuleLiveData.value = matchedTipRule
    }

    val listener =
        object : TippingListener {
            override fun onDismiss() {
                callback.onDismiss()
            }

            override fun setCtaHidden(hideCta: Boolean) {
                callback.setCtaHidden(hideCta)
            }

            override fun onConfirm() {
                callback.onTipReset()
            }

            override fun onTipIndexSelected(index: Int) {
                // With no state or no tips, nothing happens. An out-of-range index yields a null
                // tip, so the callback gets a null amount and percentage: with three tips, index 5
                // gives null.
                tippingStateFlow.value?.allocationDriverTipping?.tips?.let { tips ->
                    val tip = tips.getOrNull(index)
                    updateSelectedTip(tip)
                    callback.onTipSelected(
                        tip?.amount?.toInt(),
                        tip?.percentage,
                    )
                }
            }

            override fun onTipAmountSelected(amount: Int) {
                callback.onTipAmountSet(amount)
            }

            override fun onCustomTipInput(
                tippingRules: Map<String, Int>?,
                input: String,
            ) {
                callback.onCustomTipInput(tippingRules, input)
            }
        }

    private fun updateSelectedTip(selectedTip: Tip?) {
        // Only updates existing state; with null state the selection is dropped.
        tippingStateFlow.value?.let { currentState ->
            tippingStateFlow.value =
                currentState.copy(
                    selectedTip = selectedTip,
                )
        }
    }

    fun updateAllocationTipping(
        newAllocationDriverTipping: AllocationDriverTipping?,
        newTimeLeft: Int,
    ) {
        // Keeps selectedTip and currentTipRule from the current state and replaces only the
        // tipping data and time left. If the state is null, it creates a fresh model with no tip
        // or rule selected.
        tippingStateFlow.value?.let { currentState ->
            tippingStateFlow.value =
                currentState.copy(
                    allocationDriverTipping = newAllocationDriverTipping,
                    timeLeft = newTimeLeft,
                )
        } ?: run {
            tippingStateFlow.value =
                TippingModel(
                    allocationDriverTipping = newAllocationDriverTipping,
                    selectedTip = null,
                    timeLeft = newTimeLeft,
                    currentTipRule = null,
                )
        }
    }
}
