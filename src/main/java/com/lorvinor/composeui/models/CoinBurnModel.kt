package com.lorvinor.composeui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CoinBurnModel {
    private val mutableCoinBurnData = MutableStateFlow<CoinBurnData?>(null)
    val coinBurnFlow: StateFlow<CoinBurnData?> = mutableCoinBurnData
    private val switchLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    fun resetSwitch() {
        // Clears to null so observers see no state; must be called on the main thread.
        switchLiveData.value = null
    }
    fun getSwitchState(): LiveData<Boolean> {
        return switchLiveData
    }

    fun onSwitch(isOn: Boolean) {
        // Runs off the main thread, so the value is posted
        CoroutineScope(Dispatchers.IO).launch {
            // The posted value arrives later on the main thread, after any resetSwitch made in
            // between.
            switchLiveData.postValue(isOn)
        }
    }

    fun setCoinBurnData(coinBurnData: CoinBurnData) {
        mutableCoinBurnData.value = coinBurnData
    }

    fun setUserConsent(userConsent: Boolean?) {
        if (userConsent != null) {
            // Does nothing while no CoinBurnData is set, because copy on null yields null.
            mutableCoinBurnData.value = coinBurnFlow.value?.copy(isChecked = userConsent)
        }
    }
}
