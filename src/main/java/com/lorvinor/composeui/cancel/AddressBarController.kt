/*
 * Holds the latest address bar details in a state flow that starts as null. Each set replaces the
 * value, and an equal data class value emits nothing new.
 */
package com.lorvinor.composeui.cancel

import kotlinx.coroutines.flow.MutableStateFlow

class AddressBarController (val dependency: AddressBarDependency){
    private val mutableDataFlow = MutableStateFlow<AddressBarUiDetails?>(null)
    val dataFlow = mutableDataFlow

    fun setAddressBarData(addressBarData: AddressBarUiDetails){
        mutableDataFlow.value = addressBarData
    }
}
