/*
 * Fetches credit-protect payment details for a product code in viewModelScope and publishes them
 * to paymentLiveData as a one-shot event. Only a NetworkStatus.Success result is posted; every
 * other status is dropped.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import kotlinx.coroutines.launch

class CreditProtectVM : ViewModel() {

    private val repository: Repository= Repository.getInstance()
    val paymentLiveData: MutableLiveData<OneTimeEvent<NetworkStatus<CreditProtectPayment>>> = MutableLiveData()
    private val flagLiveData: MutableLiveData<Boolean> = MutableLiveData()


    fun fetchCreditPayment(productCode: String){
        viewModelScope.launch {
           val status: NetworkStatus<CreditProtectPayment> = repository.getCreditPayment(productCode)
            // For example, an error status for a product code leaves paymentLiveData at its
            // previous value, so an observer gets no callback on failure.
            if (status is NetworkStatus.Success) {
                paymentLiveData.value = OneTimeEvent(status)
            }
        }
    }
}
