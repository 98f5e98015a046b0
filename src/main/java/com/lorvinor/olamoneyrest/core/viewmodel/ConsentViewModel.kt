/*
 * Declares a repository from Repository.getInstance() and a LiveData of one-shot CreditConsent
 * network results for observers; no method in this class writes to consentLiveData.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.CreditConsent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

class ConsentViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
    private val repository: Repository = Repository.getInstance()
    val consentLiveData: MutableLiveData<OneTimeEvent<NetworkStatus<CreditConsent>>> = MutableLiveData()


}
