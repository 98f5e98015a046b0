/*
 * The host first passes in the auth value, ids, token, key and share code through the setters.
 * loadProviderData then fills the step counts and progress. submitOtp downloads the zip on the IO
 * dispatcher and hands its URI to the upload use case; on success, reportStepDone sends the next
 * step with the session time. The error, loading and OTP flags are plain LiveData that the screen
 * sets and the layout observes, while uiState starts Idle and changes once per submit.
 */
package com.brasanix.ola_finance.views.aadhar

import android.content.Context
import android.os.SystemClock
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brasanix.ola_finance.OfflineKycApi
import com.brasanix.ola_finance.RetrofitProvider
import com.etergo.domain.common.DomainResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obtanor.models.JourneyRequestData
import obtanor.models.ProgressData
import obtanor.models.ProgressDataWithHeader
import obtanor.models.ProgressUpdate
import obtanor.usecases.AadhaarStatusUseCase
import obtanor.usecases.DownloadAadhaarFileUseCase
import obtanor.usecases.DownloadOkycFileUseCase
import java.io.File

/**
 * State of the Aadhaar offline-KYC screen: the form's error flags, the journey's progress, and the
 * OTP submission, which downloads the offline KYC zip with the page's cookie and uploads it to the
 * finance service.
 */
class AadhaarViewModel(
    private val downloadOkycFileUseCase: DownloadOkycFileUseCase,
    private val downloadAadhaarFileUseCase: DownloadAadhaarFileUseCase,
    private val aadhaarStatusUseCase: AadhaarStatusUseCase,
) : ViewModel() {

    /**
     * Outcome of submitOtp: ServerDown when the zip could not be downloaded or came back empty,
     * UploadFailed when the upload use case did not succeed, and Success after the step was
     * reported.
     */
    sealed class AadhaarUiState {
        object Idle : AadhaarUiState()
        object Success : AadhaarUiState()
        object ServerDown : AadhaarUiState()
        object UploadFailed : AadhaarUiState()
    }

    /**
     * Taken when the view model is made; reportStepDone measures the session from here.
     */
    private val startedAt = SystemClock.elapsedRealtime()
    /**
     * These start empty and are read by loadProviderData, submitOtp and reportStepDone, so the
     * setters must run before those calls.
     */
    private var olaAuth = ""
    private var providerId = ""
    private var journeyId = ""
    private var authToken = ""
    private var publicKey = ""
    private var shareCode = ""
    /**
     * Filled by a successful loadProviderData; if that never succeeds, they stay 0 and
     * reportStepDone sends step 1 of 0.
     */
    private var totalSteps = 0
    private var completedSteps = 0

    private val mutableUiState = MutableLiveData<AadhaarUiState>(AadhaarUiState.Idle)
    val uiState: LiveData<AadhaarUiState> = mutableUiState

    private val mutableAadhaarError = MutableLiveData(false)
    val aadhaarError: LiveData<Boolean> = mutableAadhaarError

    private val mutableCaptchaError = MutableLiveData(false)
    val captchaError: LiveData<Boolean> = mutableCaptchaError

    private val mutableShareCodeError = MutableLiveData(false)
    val shareCodeError: LiveData<Boolean> = mutableShareCodeError

    /**
     * Changed only by setLoading, and always the opposite of the loading flag.
     */
    private val mutableSubmitEnabled = MutableLiveData(false)
    val submitEnabled: LiveData<Boolean> = mutableSubmitEnabled

    /** The journey's (total steps, completed steps). */
    private val mutableProgress = MutableLiveData<Pair<Int, Int>>()
    val progress: LiveData<Pair<Int, Int>> = mutableProgress

    /** True once the OTP was sent: the next submit sends the OTP rather than the details. */
    private val mutableOtpSubmitted = MutableLiveData(false)
    val otpSubmitted: LiveData<Boolean> = mutableOtpSubmitted

    private val mutableLoading = MutableLiveData(false)
    private val mutableOtpVisible = MutableLiveData(false)
    private val mutableResending = MutableLiveData(false)

    // What the layout binds: the loading and OTP stages, and the error state of each field.
    val isLoading: LiveData<Boolean> = mutableLoading
    val isEditable: LiveData<Boolean> = mutableOtpVisible
    val isError: LiveData<Boolean> = aadhaarError
    val isSubmitEnabled: LiveData<Boolean> = captchaError
    val isTimerRunning: LiveData<Boolean> = shareCodeError
    val isResending: LiveData<Boolean> = mutableResending
    val title = ObservableField(OTP_TITLE)
    val firstText: String? = null
    val secondText: String? = null
    val thirdText: String? = null
    /**
     * Both stay 0, which setIconAndText turns into no icon.
     */
    val secondIconRes: Int = 0
    val thirdIconRes: Int = 0

    fun setOlaAuth(olaAuth: String) {
        this.olaAuth = olaAuth
    }

    fun setProviderAndJourney(providerId: String, journeyId: String) {
        this.providerId = providerId
        this.journeyId = journeyId
    }

    fun setAuthToken(authToken: String) {
        this.authToken = authToken
    }

    fun setPublicKey(publicKey: String) {
        this.publicKey = publicKey
    }

    fun setShareCodeValue(shareCode: String) {
        this.shareCode = shareCode
    }

    fun setAadhaarError(isError: Boolean) {
        mutableAadhaarError.value = isError
    }

    fun setCaptchaError(isError: Boolean) {
        mutableCaptchaError.value = isError
    }

    fun setShareCodeError(isError: Boolean) {
        mutableShareCodeError.value = isError
    }

    fun setOtpSent(isSent: Boolean) {
        mutableOtpSubmitted.value = isSent
    }

    fun setOtpVisible(isVisible: Boolean) {
        mutableOtpVisible.value = isVisible
    }

    /**
     * Also disables submit while loading and enables it again when loading ends.
     */
    fun setLoading(isLoading: Boolean) {
        mutableLoading.value = isLoading
        mutableSubmitEnabled.value = !isLoading
    }

    /**
     * Fetches where the journey stands; a failure leaves the progress unset.
     */
    fun loadProviderData(productPartnerId: String, productId: String, providerId: String, journeyId: String) {
        // The provider and journey ids given here go only into this request; the ones stored by
        // setProviderAndJourney are untouched.
        val request = ProgressDataWithHeader(ProgressData(productPartnerId, productId, providerId, journeyId), olaAuth)
        aadhaarStatusUseCase(request, viewModelScope) { result ->
            if (result is DomainResult.Success) {
                // A success without data leaves the counts and the progress as they were.
                result.data.data?.let {
                    totalSteps = it.totalSteps.toInt()
                    completedSteps = it.stepCount.toInt()
                    // For example, 5 total and 2 done publish the pair (5, 2).
                    mutableProgress.value = Pair(totalSteps, completedSteps)
                }
            }
        }
    }

    /**
     * Downloads the offline KYC zip for this OTP (the share code protects it) into the cache, then
     * uploads it. No zip: the server is down; upload failed: UploadFailed; else the journey's step
     * is reported done and the state is Success.
     */
    fun submitOtp(context: Context, cookie: String, otp: Int) {
        // Runs in the view model's scope, so it is cancelled with the view model, and the state
        // updates after withContext run on the main thread.
        viewModelScope.launch {
            // The same cache file is written on every submit; opening its output stream truncates
            // whatever an earlier submit left.
            val zip = File(context.cacheDir, ZIP_NAME)
            val downloaded = withContext(Dispatchers.IO) {
                try {
                    val api = RetrofitProvider.getRetrofit().create(OfflineKycApi::class.java)
                    // The share code goes as zipcode and the OTP as totp; the response body is
                    // copied straight into the file.
                    api.downloadFile(cookie = cookie, task = OTP_TASK, boxchecked = 1, zipcode = shareCode, totp = otp)
                        .byteStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
                    // An empty file counts as a failed download, as does any exception thrown
                    // while creating the API, calling it or writing the file.
                    zip.length() > 0
                } catch (e: Exception) {
                    false
                }
            }
            if (!downloaded) {
                mutableUiState.value = AadhaarUiState.ServerDown
                return@launch
            }
            // The upload reads the file through its URI, together with the journey, provider,
            // token and key set earlier.
            val request = JourneyRequestData(journeyId, providerId, zip.toURI(), authToken, publicKey)
            downloadOkycFileUseCase(request, viewModelScope) { result ->
                if (result is DomainResult.Success) {
                    // The step is reported before Success is published, and the report's own
                    // result is not awaited.
                    reportStepDone()
                    mutableUiState.value = AadhaarUiState.Success
                } else {
                    mutableUiState.value = AadhaarUiState.UploadFailed
                }
            }
        }
    }

    private fun reportStepDone() {
        val update = object : ProgressUpdate {
            // Reports the step after the one loadProviderData saw: with 2 of 5 done it sends 3 of
            // 5. completedSteps is not raised, so a second success sends 3 again.
            override val stepCount: Int = completedSteps + 1
            override val totalSteps: Int = this@AadhaarViewModel.totalSteps
            override val journeyId: String = this@AadhaarViewModel.journeyId
            override val provider: String = providerId
            // Whole seconds since construction, truncated: made at 10,000 ms and reported at
            // 75,500 ms gives 65.
            override val sessionDuration: Int = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()
        }
        downloadAadhaarFileUseCase(update, viewModelScope)
    }

    private companion object {
        const val ZIP_NAME = "random.zip"
        const val OTP_TASK = "valifyOtp"
        const val OTP_TITLE = "OTP"
    }
}
