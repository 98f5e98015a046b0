/*
 * Makes crash storage available to the UI, running writes as coroutines in viewModelScope and
 * delivering the full crash list as LiveData loaded on the IO dispatcher.
 */
package com.lorvinor.customer.app.room

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppCrashViewModel(
    private val repository: AppCrashRepository,
    application: Application
) : AndroidViewModel(application ) {

    fun insertCrash(appCrash: AppCrash) = viewModelScope.launch {
        repository.insertCrash(appCrash)
    }

    fun deleteCrash(crash: AppCrash) = viewModelScope.launch {
        repository.deleteCrash(crash)
    }

    /**
     * Each call returns a new LiveData whose block runs while it has active observers and emits
     * one snapshot, stopping when the ViewModel is cleared.
     */
    fun getAllCrashes() = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(repository.getAllCrashes())
    }
}
