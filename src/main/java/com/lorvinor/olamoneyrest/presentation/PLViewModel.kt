/*
 * Drives a personal-loan screen flow. The view calls the fetch and send methods, and each launches
 * a coroutine in viewModelScope, awaits a Repository call and turns the NetworkStatus it returns
 * into state. Pitch page results go to the pitchPage and loading LiveData. SMS consent, journey
 * initiation and device sync share one StateFlow of UiEvent, which each of them sets to
 * SmsConsentRequested while it waits. Every launch uses exceptionHandler, so a thrown error or an
 * unexpected status leaves eventFlow at Failure and clears loading.
 */
package com.lorvinor.olamoneyrest.presentation

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.core.SingleLiveData
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OkycAaadhaarResponse
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse
import com.lorvinor.olamoneyrest.utils.OlaLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * viewModelScope ties every job launched here to this ViewModel, so pending calls are cancelled
 * when it is cleared.
 */
class PLViewModel : ViewModel() {

    // The handler logs failures of launched jobs, clears the loading flag and reports Failure
    val exceptionHandler: CoroutineExceptionHandler by lazy {
        CoroutineExceptionHandler { _, exception ->
            OlaLog.logError("PLViewModel", exception.toString())
            loading.postValue(false)
            eventChannel.value = UiEvent.Failure
        }
    }
    private val repository = Repository.getInstance()

    private val _consentRequested = SingleLiveData<Boolean>()
    internal val consentRequested: LiveData<Boolean> = _consentRequested as LiveData<Boolean>
    private val _journeyParams = SingleLiveData<HashMap<String, String>>()
    val journeyParams: LiveData<HashMap<String, String>> = _journeyParams as LiveData<HashMap<String, String>>
    var inProgress = MutableLiveData<Boolean>()

    /**
     * A StateFlow holds only its latest value and drops an emit equal to the current one, so a
     * collector that lags may skip intermediate events and see only the last.
     */
    private val eventChannel = MutableStateFlow<UiEvent>(UiEvent.Idle)
    internal val eventFlow: StateFlow<UiEvent> = eventChannel

    internal val pitchPage = MutableLiveData<PitchPageResponse>()
    internal val loading = MutableLiveData<Boolean>()

    val smsConsentLoading = MutableLiveData<Boolean>()


    /**
     * The data events are data classes, so two emits with equal bodies compare equal and the
     * StateFlow drops the second. The objects Idle, SmsConsentRequested and Failure likewise
     * repeat only after another value comes between them.
     */
    sealed class UiEvent {
        data class SmsConsentData(val data: SmsConsentResponse) : UiEvent() {
            override fun toString(): String {
                return "SMS_CONSENT_RESPONSE(data=$data)"
            }
        }

        data class DeviceSyncData(val data: DeviceSyncInfoResponse) : UiEvent() {
            override fun toString(): String {
                return "DEVICE_SYNC_DATA(data=$data)"
            }
        }

        data class InitiateApiResponse(val data: HashMap<String, String>) : UiEvent() {
            override fun toString(): String {
                return "INITIATE_API_RESPONSE(data=$data)"
            }
        }

        object Idle : UiEvent()
        object SmsConsentRequested : UiEvent()
        object Failure : UiEvent()
    }


    fun fetchPitchPage() {
        // Set before launching so the flag is on at once. exceptionHandler clears it if the else branch throws.
        loading.value = true
        viewModelScope.launch(exceptionHandler) {
            val output = repository.fetchPitchPage()
            when (output) {
                is NetworkStatus.Success -> {
                    // A Success with a null body keeps the previous pitchPage value but still
                    // clears loading.
                    output.body?.let { pitchPage.value = it }
                    loading.value = false
                }
                is NetworkStatus.Error -> {
                    loading.value = false
                }
                else -> throw Exception("No Valid State")
            }

        }
    }


    fun fetchSmsConsent() {

        viewModelScope.launch(exceptionHandler) {
            eventChannel.emit(UiEvent.SmsConsentRequested)

            // The body is cast to the non-null SmsConsentResponse type, so a null or differently
            // typed body throws, and exceptionHandler then sets Failure.
            when (val response = repository.fetchSmsConsent()) {
                is NetworkStatus.Success -> {
                    // Failure is emitted just before the data event, so a collector that keeps up
                    // sees both in turn, while one that lags sees only SmsConsentData.
                    eventChannel.emit(UiEvent.Failure)
                    eventChannel.emit(UiEvent.SmsConsentData(data = response.body as SmsConsentResponse))
                }

                is NetworkStatus.Error -> {
                    eventChannel.emit(UiEvent.Failure)
                }

                else -> throw Exception("No Valid State")
            }
        }
    }

    fun fetchUserJourneyId(consent: Boolean, Source: String, agreed: Boolean) {
        // Failures in this launch reach exceptionHandler. Any state other than Success or Error emits nothing
        // more, leaving SmsConsentRequested as the current value.
        viewModelScope.launch(exceptionHandler) {
            eventChannel.emit(UiEvent.SmsConsentRequested)
            val response = repository.sendConsent(consent, Source, agreed)
            Log.e("response is", response.toString())
            when (response) {
                is NetworkStatus.Success -> {
                    eventChannel.emit(UiEvent.Failure)
                    // The same body is published twice: as an InitiateApiResponse event and,
                    // through postValue, on journeyParams for LiveData observers.
                    eventChannel.emit(UiEvent.InitiateApiResponse(data = response.body as HashMap<String, String>))
                    _journeyParams.postValue(response.body)
                }

                is NetworkStatus.Error -> {
                    eventChannel.emit(UiEvent.Failure)
                }
                else -> {}
            }
        }
    }


    /**
     * requestConsent and showSmsConsentLoading only set a LiveData flag to true with setValue,
     * which must be called on the main thread.
     */
    fun requestConsent() {
        _consentRequested.value = true
    }


    fun showSmsConsentLoading() {
        smsConsentLoading.value = true
    }


    /**
     * Uploads the zip and repeats the same upload once only when the parsed body reports status
     * FAILED. The second result is not inspected, and nothing is published to the UI.
     */
    fun sendAadhaarZip(aadhaarZipRequest: String, adhaarUploadUrl: String, mHttpParams: HashMap<String, String>) {
        viewModelScope.launch(exceptionHandler) {
            val output = repository.uploadAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)
            // String?.equals is null-safe, so a missing body or status gives false and falls to
            // the no-op branch, as does any status other than exactly "FAILED", since the match is
            // case-sensitive.
            when ((output.body as OkycAaadhaarResponse?)?.status.equals("FAILED")) {
                true -> {
                    OlaLog.logError("Aadhaar Okyc", "aadhaar okyc zip download failed")
                    // Retry the upload once
                    repository.uploadAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)
                }
                else -> {}
            }
        }
    }

    /**
     * Failure is emitted as soon as the call returns, whatever its outcome, and a Success then
     * adds DeviceSyncData.
     */
    fun syncInfo(context: Context, journey_ID: String) {
        viewModelScope.launch(exceptionHandler) {
            eventChannel.emit(UiEvent.SmsConsentRequested)
            val response = repository.fetchDeviceSyncInfo(context = context, journey_ID = journey_ID)
            eventChannel.emit(UiEvent.Failure)
            when (response) {
                is NetworkStatus.Success -> {
                    eventChannel.emit(UiEvent.DeviceSyncData(data = response.body as DeviceSyncInfoResponse))
                }

                is NetworkStatus.Error -> {
                    // Failure is already the current value here, so this emit changes nothing for
                    // collectors.
                    eventChannel.emit(UiEvent.Failure)
                }
                else -> {}
            }
        }
    }

}
