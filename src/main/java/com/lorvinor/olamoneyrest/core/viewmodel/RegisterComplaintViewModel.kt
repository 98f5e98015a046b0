/*
 * Drives complaint registration through BbpsRepository: fetching the complaint config, sending an
 * OTP to a phone number and raising the complaint with that OTP, each posting a one-shot
 * NetworkStatus event on its own LiveData. Call order matters: generateOtp stores phoneNumber,
 * which resendComplaintOtp reads later, and complaintRequest must be set by the caller before
 * registerComplaint, which otherwise does nothing. The status, category and description fields are
 * plain holders that callers read and write.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.endpoints.BbpsRepository
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import kotlinx.coroutines.launch

class RegisterComplaintViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var olaClient: OlaClient
    var complaintConfig: ComplaintConfig? = null
    var phoneNumber: String? = null
    var complaintRequest: ComplaintRequest? = null
    lateinit var mBBPSRepo: BbpsRepository
    var pendingInput: String? = null
    var status = "UNKNOWN"
    var complaintNumber = ""
    var category = ""
    var description = ""
    val configLiveData: MutableLiveData<OneTimeEvent<NetworkStatus<ComplaintConfig>>> = MutableLiveData()
    val bareBoneLiveData: MutableLiveData<OneTimeEvent<NetworkStatus<BareBoneResponse>>> = MutableLiveData()
    val complaintLiveData: MutableLiveData<OneTimeEvent<NetworkStatus<ComplaintResponse>>> = MutableLiveData()
    /**
     * Holds plain integers from postAction, not wrapped in OneTimeEvent, so a newly attached
     * observer receives the last action again.
     */
    val actionLiveData: MutableLiveData<Int> = MutableLiveData()

    init {
        olaClient = OlaClient.getInstance(application)
        mBBPSRepo = BbpsRepository.getInstance()
    }

    fun generateOtp(number: String) {
        // Saved before the launch so a later resend targets the same number.
        phoneNumber = number
        viewModelScope.launch {
            bareBoneLiveData.value = OneTimeEvent(mBBPSRepo.fetchBareBoneByNumber(number))
        }
    }

    fun fetchComplaintConfig() {
        viewModelScope.launch {
            // The application instance is passed in because the config fetch takes it as a
            // parameter.
            configLiveData.value =
                OneTimeEvent(mBBPSRepo.getComplaintConfig(getApplication<Application>()))
        }
    }

    fun postAction(action: Int) {
        actionLiveData.value = action
    }

    fun registerComplaint(Otp: String) {
        // Copied to a local val so the null check and the later uses refer to the same object.
        val request = complaintRequest
        if (request != null) {
            request.otp = Otp
            // The contact number comes from the session, not from phoneNumber, and both fields
            // overwrite what the request held before.
            request.contactNo = OMSessionInfo.getInstance().phoneNumber
            viewModelScope.launch {
                complaintLiveData.value = OneTimeEvent(mBBPSRepo.raiseComplaint(request))
            }
        }
    }

    fun resendComplaintOtp() {
        viewModelScope.launch {
            // Throws NullPointerException if generateOtp has not been called first.
            bareBoneLiveData.value = OneTimeEvent(mBBPSRepo.fetchBareBoneByNumber(phoneNumber!!))
        }
    }

}
