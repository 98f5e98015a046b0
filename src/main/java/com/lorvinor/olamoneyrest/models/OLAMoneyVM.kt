/*
 * Fetches the about text from the shared Repository singleton and exposes it as read-only
 * LiveData. Construction starts the fetch in viewModelScope, so the request is cancelled when the
 * ViewModel is cleared. Only a Success result with a non-null body updates the text, and Error or
 * other results leave it unchanged.
 */
package com.lorvinor.olamoneyrest.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import kotlinx.coroutines.launch

class OLAMoneyVM: ViewModel() {

    /**
     * Olamoney vm will be responsible for holding views' data.
     * This will contain the livedata objects.
     */

    private var mRepository: Repository = Repository.getInstance()

    private val mAboutTextLiveData = MutableLiveData<String>()

    // backing property
    val aboutTextLiveData: LiveData<String> = mAboutTextLiveData

    init {
        fetchAbout()
    }

    fun fetchAbout() {
        viewModelScope.launch {
            val result = mRepository.fetchAboutOlaMoney()
            when (result) {
                is NetworkStatus.Success -> {
                    val resultSuccess = result.body as AboutOlaMoneyResponse?
                    resultSuccess?.let {
                        // Setting value directly works here because viewModelScope runs on the
                        // main dispatcher.
                        mAboutTextLiveData.value = it.data.aboutDescription.toString()
                    }
                }
                is NetworkStatus.Error -> {
                    val resultError = result.error.toString()
                }
                else -> {}
            }
        }
    }
}
