/*
 * Runs the OTP requests of a payment through the Repository and publishes their outcomes for the
 * screen. generateOtp and validateOtp write Boolean and String LiveData and store the returned
 * transaction id in OMSessionInfo. resend2fa, validateAndDebit and cancelTransaction each emit
 * Loading into one shared StateFlow and then a success, error or Unknown state. Each call launches
 * its own coroutine on viewModelScope with no ordering between calls, so overlapping flow calls
 * interleave their states in the same flow and the last emission wins.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Drives the OTP screen. generateOtp and validateOtp report through LiveData, while resend,
 * validate-and-debit and cancel report through state. Every coroutine runs on Dispatchers.Main
 * because LiveData.value may only be set on the main thread.
 */
class TransactionOtpViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Obtained once at construction, and every request method below goes through this instance.
     */
    val repository: Repository = Repository.getInstance()

    /**
     * Starts at Idle and holds only the latest state; being private, only this class can emit into
     * it.
     */
    private val mutableState = MutableStateFlow<OtpState>(OtpState.Idle)
    /**
     * Read-only view of the same flow, handed to observers.
     */
    val state: StateFlow<OtpState> = mutableState

    val otpValidated = MutableLiveData<Boolean>()
    /**
     * Written only by validateOtp on a NetworkStatus.Error, and set to null when the error or its
     * message is absent.
     */
    val errorMessage = MutableLiveData<String>()
    /**
     * Set by generateOtp on either outcome, and set to true by a successful resend2fa.
     */
    val otpSent = MutableLiveData<Boolean>()
    /**
     * Set to true at construction; no method in this class changes it afterwards.
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * True while a new OTP is being requested, so a code typed for the previous one is cleared.
     */
    val otpRequestProgress = MutableLiveData<Boolean>()
    /**
     * These three getters return the existing LiveData objects, so observing otpReset is the same
     * as observing otpRequestProgress.
     */
    val otpReset: MutableLiveData<Boolean> get() = otpRequestProgress
    val otpRequestResult: MutableLiveData<Boolean> get() = otpSent
    val otpValidationResult: MutableLiveData<Boolean> get() = otpValidated

    init {

        // LiveData.setValue asserts the main thread, so the view model has to be created there.
        loading.value = true
    }


    /**
     * Idle is only the initial value; Unknown marks a failed response that carried no error body.
     */
    sealed class OtpState {
        object Idle : OtpState()
        object Loading : OtpState()
        object Unknown : OtpState()
        data class ValidateOtpSuccess(val data: ValidateAndDebitResponse) : OtpState()
        data class ResendSuccess(val data: ResendResponse) : OtpState()
        data class ResendError(val data: ErrorResponse) : OtpState()
        data class GenericError(val data: ErrorResponse) : OtpState()
        data class CancelTransactionSuccess(val data: CancelTransactionResponse) : OtpState()
        data class CancelError(val data: ErrorResponse) : OtpState()
    }

    fun generateOtp(generateOTPRequest: GenerateOTPRequest) {
        viewModelScope.launch (
            Dispatchers.Main + GenerateOtpExceptionHandler(CoroutineExceptionHandler.Key))  {
            // Raised before the request and lowered after it returns, whatever the outcome.
            otpRequestProgress.value = true
            val response = repository.generateTwoFAOTP(generateOTPRequest)
            otpRequestProgress.value = false
            if (response is NetworkStatus.Success) {
                // A null body skips storing the id but still reports otpSent as true.
                val data = response.body as TwoFAOTPResponse?
                data?.let { OMSessionInfo.getInstance().setTransactionId(it.data.transaction_id) }
                otpSent.value = true

            }else {
                otpSent.value = false

            }
        }
    }

    fun validateOtp(validateOTPRequest: TwoFAValidateOTPRequest) {
        viewModelScope.launch(Dispatchers.Main)   {
            val response = repository.validateTwoFAOtp(validateOTPRequest)
            if (response is NetworkStatus.Success) {
                // This overwrites the transaction id stored by generateOtp.
                val data = response.body as TwoFAOTPResponse?
                data?.let { OMSessionInfo.getInstance().setTransactionId(it.data.transaction_id) }
                otpValidated.value = true
            } else {
                otpValidated.value = false

                if(response is NetworkStatus.Error) {
                    // A failure that is not NetworkStatus.Error leaves the previous message in
                    // place.
                    errorMessage.value = response.error?.message
                }
            }

        }
    }

    fun resend2fa(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest)    {
        viewModelScope.launch(
            Dispatchers.Main + Resend2faExceptionHandler(CoroutineExceptionHandler.Key))   {
            // StateFlow.emit does not suspend, so Loading is visible before the request starts.
            mutableState.emit(OtpState.Loading)
            val response = repository.resendTwoFactorOtp(resendTwoFactorOtpRequest)
            if (response is NetworkStatus.Success) {
                // otpSent is set before ResendSuccess is emitted.
                otpSent.value  = true
                // The cast is to a non-null type, so a null body throws here and the exception is
                // passed to Resend2faExceptionHandler.
                val data = response.body as ResendResponse
                mutableState.emit(OtpState.ResendSuccess(data))
            } else {
                // For example, a failure with an error body becomes ResendError(error), and one
                // without an error body becomes Unknown.
                if(response.error != null) {
                    val error = response.error as ErrorResponse
                    mutableState.emit(OtpState.ResendError(error))
                } else {
                    mutableState.emit(OtpState.Unknown)
                }
            }

        }
    }

    fun validateAndDebit(validateOTPRequest: ValidateAndDebitRequest)   {
        viewModelScope.launch(Dispatchers.Main + ValidateAndDebitExceptionHandler(
            CoroutineExceptionHandler.Key)) {
            mutableState.emit(OtpState.Loading)
            val response= repository.validateAndDebit(validateOTPRequest)
            if (response is NetworkStatus.Success) {
                // A slow collector may see only ValidateOtpSuccess, since StateFlow keeps just the
                // latest value.
                val data = response.body as ValidateAndDebitResponse
                mutableState.emit(OtpState.ValidateOtpSuccess(data))
            } else {
                if(response.error != null)  {
                    val error = response.error as ErrorResponse
                    // Unlike resend and cancel, a failed debit reports the shared GenericError
                    // state.
                    mutableState.emit(OtpState.GenericError(error))
                } else{
                    mutableState.emit(OtpState.Unknown)
                }
            }
        }

    }


    /**
     * Cancel results use their own Cancel* states, so observers can tell which call produced an
     * error.
     */
    fun cancelTransaction(cancelTransactionRequest: CancelTransactionRequest)    {
        // Each launch gets a fresh handler keyed as the coroutine exception handler, so exceptions
        // from this call reach CancelTransactionExceptionHandler.
        viewModelScope.launch(Dispatchers.Main + CancelTransactionExceptionHandler
            (CoroutineExceptionHandler.Key)) {
            mutableState.emit(OtpState.Loading)
            val response= repository.cancelTransaction(cancelTransactionRequest)
            if (response is NetworkStatus.Success) {
                val data = response.body as CancelTransactionResponse
                mutableState.emit(OtpState.CancelTransactionSuccess(data))
            } else {
                if(response.error != null)  {
                    val error = response.error as ErrorResponse
                    mutableState.emit(OtpState.CancelError(error))
                } else{
                    mutableState.emit(OtpState.Unknown)
                }

            }
        }
    }

}
