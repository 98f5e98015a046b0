/*
 * Keeps coin-burn state in a state flow and a separate switch state in LiveData. setCoinBurnData
 * replaces the whole state, while setUserConsent changes only isChecked on the current one.
 * onSwitch delivers its value later on the main thread. resetSwitch clears the switch and bumps a
 * generation counter, so any delivery still pending is discarded.
 */
package com.lorvinor.composeui.models

import android.os.Handler
import android.os.Looper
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
    /**
     * Counts resets, and a pending onSwitch delivery applies only while this count is unchanged.
     */
    @Volatile
    private var switchGeneration = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sets the LiveData value directly, so this must run on the main thread.
     */
    fun resetSwitch() {
        switchGeneration++
        switchLiveData.value = null
    }
    fun getSwitchState(): LiveData<Boolean> {
        return switchLiveData
    }

    fun onSwitch(isOn: Boolean) {
        // Runs off the main thread, so the value is posted
        val generation = switchGeneration
        CoroutineScope(Dispatchers.IO).launch {
            // The posted value arrives later on the main thread and is dropped if resetSwitch
            // was made in between.
            mainHandler.post {
                // Example: onSwitch captures generation 3, then resetSwitch raises it to 4 before
                // this runs, so isOn is dropped and the switch stays null.
                if (generation == switchGeneration) {
                    switchLiveData.value = isOn
                }
            }
        }
    }

    fun setCoinBurnData(coinBurnData: CoinBurnData) {
        mutableCoinBurnData.value = coinBurnData
    }

    /**
     * A null consent is ignored. If no data has been set yet, the copy is skipped and the value
     * stays null.
     */
    fun setUserConsent(userConsent: Boolean?) {
        if (userConsent != null) {
            mutableCoinBurnData.value = coinBurnFlow.value?.copy(isChecked = userConsent)
        }
    }
}
