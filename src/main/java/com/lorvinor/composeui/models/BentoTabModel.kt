/*
 * Keeps the latest BentoTabData in a state flow that starts as null. setBentoTabData replaces the
 * whole value, and collectors of bentoTabFlow then see the new one.
 */
package com.lorvinor.composeui.models

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BentoTabModel {
    private val mutableBentoTabData = MutableStateFlow<BentoTabData?>(null)
    val bentoTabFlow: StateFlow<BentoTabData?> = mutableBentoTabData
    fun setBentoTabData(bentoTabData: BentoTabData) {
        mutableBentoTabData.value = bentoTabData
    }
}
