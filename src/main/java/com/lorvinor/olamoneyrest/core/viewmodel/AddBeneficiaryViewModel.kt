/*
 * Runs the add-beneficiary request on the view model's coroutine scope and hands its outcome to
 * observers as a one-shot event. The repository call is made only when
 * is_from_withdrawal_or_transfer is true; otherwise the event still fires, wrapping null. The
 * repository is the shared instance from Repository.getInstance(), and the Application passed in
 * is kept in a private field.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import kotlinx.coroutines.launch

class AddBeneficiaryViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
    private val application: Application
    /**
     * Observers get a OneTimeEvent whose payload may be null, so they must handle the case where
     * no request was sent at all.
     */
    val beneficiaryLiveData: MutableLiveData<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>?>> = MutableLiveData()
    private var repository: Repository = Repository.getInstance()


    fun addBeneficiary(accountNumber: String, accountName: String, ifscCode: String?, bankName: String?, type:String, context: Context, is_from_withdrawal_or_transfer: Boolean) {

        // Work runs in viewModelScope, so it is cancelled when the view model is cleared, and the
        // value is set on the main thread after the suspend call returns.
        viewModelScope.launch {
            var addBeneficiaryNetworkStatus: NetworkStatus<ValidateBeneficiaryOtp>? = null
            // The same flag gates the call and is passed through to the repository, so the
            // repository only ever sees true here.
            if(is_from_withdrawal_or_transfer) {
                addBeneficiaryNetworkStatus =
                        repository.addBeneficiary(
                                accountNumber, accountName, ifscCode,
                                bankName, type, context, is_from_withdrawal_or_transfer
                        )

            }
            // the result is posted even when no request was made (null status)
            beneficiaryLiveData.value= OneTimeEvent(addBeneficiaryNetworkStatus)
            if (addBeneficiaryNetworkStatus is NetworkStatus.Success){
            }
        }
    }

    init {
        application = mApplication
    }
}
