/*
 * Runs a one-time-password step for a pending transaction: it reads a serialized UserDetails from
 * the launching intent, sends the entered code to TransactionOtpViewModel for validation and
 * debit, and returns a TwoFactorUserResponse under "transaction_details". Every exit path sets
 * RESULT_OK, so the caller must read the outcome from the status string in the payload
 * ("CANCELLED", "FAILURE" or the transaction status). onCreate wires the views, starts a resend
 * countdown and a screen timeout, and then collects the view model's state flow. Each state either
 * resets the OTP input and resend link or finishes the activity. Back, toolbar navigation and the
 * home item all open a cancel sheet, and its cancel request is resolved through the same state
 * flow.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView
import com.lorvinor.olamoneyrest.databinding.OtpVerifyBinding
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.UserDetails
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.TransactionState
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.Utils
import kotlinx.coroutines.flow.collectLatest

class TwoFactorFromCabsActivity : AppCompatActivity(), CustomOtpTextView.OtpChangeListener {

    private val tag = TwoFactorFromCabsActivity::class.java.simpleName

    /**
     * Used as the countdown length with a one-second tick; onTick shows whole seconds by integer
     * division, so 14999 ms remaining displays as 14.
     */
    private val COUNTDOWN_TIME: Int = 1000 * 15 // 15 seconds timer
    private val COUNTDOWN_TIME_RETRY: Long = 1000 * 4
    /**
     * Five minutes in milliseconds, used when the screen timer from the user details is null or 0.
     */
    private val DEFAULT_SCREEN_TIMER: Long = 300000

    private var binding: OtpVerifyBinding? = null

    private var userDetails: UserDetails? = null

    private var viewModel: TransactionOtpViewModel? = null

    private var timer: CountDownTimer? = null

    /**
     * Both are created in startScreenTimer; onDestroy checks isInitialized before removing the
     * callback, because the activity can be destroyed before they are assigned.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    // The first cancel error retries the cancel request once
    private var cancelCallCount = true

    /**
     * Shared by the resend text and the verify button; onButtonClick chooses the action by view
     * id.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener {
        onButtonClick(it)
    }

    /**
     * Packs the status, the current user details and the given error into the result extra, then
     * closes the screen.
     */
    private fun finishWithError(errorResponse: ErrorResponse?, status: String) {
        val response = TwoFactorUserResponse(
            status,
            userDetails,
            errorResponse
        )
        val intent = Intent()
        intent.putExtra("transaction_details", response)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The status is turned into its string form for the payload; the only caller passes a non-null
     * status.
     */
    private fun finishWithStatus(status: TransactionState?) {
        val response = TwoFactorUserResponse(
            "$status",
            userDetails,
            null
        )
        val intent = Intent()
        intent.putExtra("transaction_details", response)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setObservers() {
        // Collects states only while the lifecycle is at least CREATED; each emitted state is
        // handled by the when below.
        lifecycleScope.launchWhenCreated {
            viewModel?.state?.collectLatest {
                when (it) {
                    is TransactionOtpViewModel.OtpState.CancelError -> {
                        // If the transaction ID is null, no retry is sent but the flag is still
                        // cleared, so the next cancel error finishes the screen.
                        if (cancelCallCount) {
                            cancelCallCount = false
                            userDetails?.mTransactionID?.let { trxnId ->
                                viewModel?.cancelTransaction(
                                    CancelTransactionRequest(trxnId)
                                )
                            }
                        } else {
                            binding?.verifyButton?.stopLoading()
                            finishWithError(it.data, "CANCELLED")
                        }
                    }
                    is TransactionOtpViewModel.OtpState.CancelTransactionSuccess -> {
                        binding?.verifyButton?.stopLoading()
                        // The cancelled error shown to the caller is built from local string
                        // resources rather than taken from the state's data.
                        val response = ErrorResponse(
                            getString(StringIds.cancelledErrorCode),
                            getString(StringIds.errorTitle),
                            getString(StringIds.cancelledErrorMessage)
                        )
                        finishWithError(response, "CANCELLED")
                    }
                    is TransactionOtpViewModel.OtpState.GenericError -> {
                        binding?.verifyButton?.stopLoading()
                        val data = it.data
                        // A retryable code keeps the user on screen: input cleared, countdown
                        // stopped and resend re-enabled with an inline error. Any other code
                        // finishes with the server error and "FAILURE", and a null code finishes
                        // through finishWithFailure.
                        data.errorCode?.let { errorCode ->
                            if (errorCode == getString(StringIds.retryableOtpErrorCode)) {
                                showVerifying()
                                timer?.cancel()
                                resetResendButton()
                                showError(data.message)
                            } else {
                                finishWithError(data, "FAILURE")
                            }
                        } ?: run {
                            showVerifying()
                            timer?.cancel()
                            resetResendButton()
                            finishWithFailure()
                        }
                    }
                    is TransactionOtpViewModel.OtpState.Loading -> {
                        binding?.verifyButton?.startLoading()
                    }
                    is TransactionOtpViewModel.OtpState.ResendError -> {
                        val data = it.data
                        // The reverse of the generic case: only the resend-failure code ends the
                        // screen, while any other code lets the user retry resend right away.
                        data.errorCode?.let { errorCode ->
                            if (errorCode == getString(StringIds.resendFailureErrorCode)) {
                                showVerifying()
                                finishWithError(data, "FAILURE")
                            } else {
                                showVerifying()
                                timer?.cancel()
                                resetResendButton()
                                showError(data.message)
                            }
                        } ?: run {
                            showVerifying()
                            timer?.cancel()
                            resetResendButton()
                            finishWithFailure()
                        }
                    }
                    is TransactionOtpViewModel.OtpState.ResendSuccess -> {
                        // resendOtp has already started a countdown; calling startResendTimer
                        // again restarts it from the full length once the server confirms.
                        showInfoToast()
                        showVerifying()
                        startResendTimer()
                    }
                    is TransactionOtpViewModel.OtpState.Unknown -> {
                        binding?.verifyButton?.stopLoading()
                    }
                    is TransactionOtpViewModel.OtpState.ValidateOtpSuccess -> {
                        binding?.verifyButton?.stopLoading()
                        val t =  it.data.transactionStatus

                        // Only the exact string "SUCCESSFUL" finishes the screen; any other status
                        // leaves it open with loading stopped.
                        if (t != null) {
                            if (t.toString() == "SUCCESSFUL") {
                                finishWithStatus(t)
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun showInfoToast() {
        Utils.showToast(this, getString(StringIds.otpSentToast))
    }

    private fun resetResendButton() {
        binding?.resendText?.text = resources.getString(StringIds.resendOtp)
        binding?.resendText?.isEnabled = true
    }

    /**
     * Stops loading, disables verify and clears the OTP so the user must type a full new code
     * before verifying again.
     */
    private fun showVerifying() {
        binding?.verifyButton?.stopLoading()
        binding?.verifyButton?.isEnabled = false
        binding?.otpView?.clear()
    }


    private fun startScreenTimer(mScreenTimer: Long?) {
        handler = Handler()
        runnable = Runnable { handleScreenTimeout() }
        // A null or 0 timer falls back to the default; for example mScreenTimer = 0 posts the
        // timeout after 300000 ms.
        mScreenTimer?.let {
            if (it != 0L) {
                handler.postDelayed(runnable, it)
            } else {
                handler.postDelayed(runnable, DEFAULT_SCREEN_TIMER)
            }
        } ?: handler.postDelayed(runnable, DEFAULT_SCREEN_TIMER)
    }

    private fun handleScreenTimeout() {
        showTimeoutDialog()
    }

    /**
     * Sends the cancel request and finishes at once without waiting for its result, so the state
     * flow's cancel outcome is not awaited here.
     */
    private fun cancelTransactionOnDialog(errorResponse: ErrorResponse, di: DialogInterface, i: Int) {
        userDetails?.mTransactionID?.let { trxnId ->
            viewModel?.cancelTransaction(
                CancelTransactionRequest(trxnId)
            )
        }
        finishWithError(errorResponse, "CANCELLED")
    }

    private fun loadUserDetails() {
        intent?.let {
            // A missing extra yields null user details, and then no request that needs the
            // transaction ID is ever sent.
            userDetails = intent?.getSerializableExtra("USER_REQUEST_DATA") as UserDetails?
            binding?.phoneText?.text = getString(StringIds.otpSentToPhone, userDetails?.mPhoneNumber)
        }
    }

    private fun ignoreDialogDismiss(di: DialogInterface) {
        // no op
    }

    private fun showError(errormessage: String?) {
        binding?.otpView?.setInlineError(errormessage)
    }

    private fun ignoreSheetClick(view: View) {
        // no op
    }

    /**
     * Unlike the dialog path, this does not finish; the screen closes when the state flow reports
     * cancel success or a second cancel error.
     */
    private fun cancelTransactionOnSheet(view: View) {
        userDetails?.mTransactionID?.let { trxnId ->
            viewModel?.cancelTransaction(
                CancelTransactionRequest(trxnId)
            )
        }
    }

    private fun setupToolbar() {
        binding?.toolbar?.setNavigationOnClickListener {
            onNavigationClick(it)
        }
    }

    private fun onNavigationClick(view: View) {
        showCancelSheet()
    }

    private fun onButtonClick(v: View) {
        when (v.id) {
            ViewIds.otp_resend_text -> resendOtp()
            ViewIds.otp_verify_button -> {
                // Verification is sent only with a complete OTP and a known transaction ID; an
                // incomplete code sets the OTP view's inline error instead.
                if (binding?.otpView?.isComplete() == true) {
                    userDetails?.mTransactionID?.let {
                        binding?.otpView?.text.toString().apply {
                            viewModel?.validateAndDebit(ValidateAndDebitRequest(it, this))
                        }
                    }
                } else {
                    binding?.otpView?.setInlineError("")
                }
            }
        }
    }

    /**
     * Only the start of loading is handled; when loading ends, the verify button is re-enabled by
     * onOtpChanged once a full code is entered.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            binding?.verifyButton?.isEnabled = false
            binding?.otpView?.clear()
        }
    }

    /**
     * Returns status "FAILURE" with the user details through the two-argument response
     * constructor.
     */
    private fun finishWithFailure() {
        val errorResponse: ErrorResponse = ErrorResponse(
            getString(StringIds.failedErrorCode),
            getString(StringIds.errorTitle),
            getString(StringIds.failedErrorMessage)
        )
        val response = TwoFactorUserResponse(
            "FAILURE",
            userDetails
        )
        val intent = Intent()
        intent.putExtra("transaction_details", response)
        setResult(
            RESULT_OK,
            intent
        )
        finish()
    }

    override fun onOtpChanged() {
        binding?.otpView?.apply {
            // Keeps the verify button enabled only while the OTP view reports a complete code.
            binding?.verifyButton?.isEnabled = isComplete()
        }
    }

    /**
     * The countdown starts immediately rather than after the response; a resend error cancels it
     * and re-enables the link.
     */
    fun resendOtp() {
        userDetails?.mTransactionID?.let {
            viewModel?.resend2fa(
                ResendTwoFactorOtpRequest(it)
            )
        }
        startResendTimer()
    }

    fun startResendTimer() {
        // Cancelling first ensures only one countdown updates the resend text at a time.
        timer?.cancel()
        binding?.resendText?.isEnabled = false
        timer = object : CountDownTimer(COUNTDOWN_TIME.toLong(), 1000) {
            // 1000 = 1 second interval
            override fun onTick(millisUntilFinished: Long) {
                binding?.resendText?.text =
                    getString(StringIds.resendOtpCountdown, millisUntilFinished / 1000)
            }

            override fun onFinish() {
                resetResendButton()
            }
        }.start()
    }

    fun showTimeoutDialog() {
        val errorResponse: ErrorResponse = ErrorResponse(
            getString(StringIds.cancelledErrorCode),
            getString(StringIds.errorTitle),
            getString(StringIds.timeoutErrorMessage)
        )
        // The dialog cannot be dismissed by back or an outside tap, so its button, which cancels
        // the transaction, is the only way out.
        LollipopAlertDialog.showMessageDialog(
            this,
            "",
            getString(StringIds.sessionTimeoutMessage),
            getString(StringIds.timeoutDialogButton),
            { di, i -> cancelTransactionOnDialog(errorResponse, di, i) })?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            try {
                show()
            } catch (e: WindowManager.BadTokenException) {
                finishWithError(
                    errorResponse,
                    "CANCELLED"
                )
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        showCancelSheet()
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OtpVerifyBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        viewModel = ViewModelProvider(this)[TransactionOtpViewModel::class.java]
        // Must run before startScreenTimer, which reads mScreenTimer from the loaded user details.
        loadUserDetails()
        Utils.showToast(this, this.getString(StringIds.otpSentToast))
        binding?.subtitleText?.movementMethod = CustomMovementMethod.getInstance()
        viewModel?.loading?.observe(this) {
            onLoadingChanged(
                it
            )
        }
        binding?.otpView?.setOTPChangeNotifier(this)
        setupToolbar()
        binding?.resendText?.setOnClickListener(clickListener)
        binding?.verifyButton?.setOnClickListener(clickListener)
        startResendTimer()
        startScreenTimer(userDetails?.mScreenTimer)
        // Observers are attached last, after the views and timers they update have been set up.
        setObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending timeout stops the dialog from being shown after the activity is
        // destroyed.
        if (this::handler.isInitialized && this::runnable.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        timer?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item goes through the same cancel sheet as back and toolbar navigation.
        return if (item.itemId == android.R.id.home) {
            showCancelSheet()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun showCancelSheet() {
        // The sheet has a dismiss button that does nothing and a confirm button that requests
        // cancellation; if the view is null, no sheet is shown.
        val view = CommonUtils.createBottomSheetView(
            this, BottomSheetViewBuilder()
                .setHeader(this.getString(StringIds.cancelSheetHeader))
                .setMessage("")
                .setButton(this.getString(StringIds.cancelSheetDismissButton), false)
                .addButton(this.getString(StringIds.cancelSheetConfirmButton), true)
        )
        view?.apply {
            CommonUtils.createModalDialog(this@TwoFactorFromCabsActivity, view, findViewById(ViewIds.sheetDismissButton), {
                ignoreSheetClick(
                    it
                )
            }, findViewById(ViewIds.sheetConfirmButton), {
                cancelTransactionOnSheet(it)
            }, {
                ignoreDialogDismiss(it)
            })?.apply {
                // Making the dialog non-cancelable forces the user to choose one of the two
                // buttons.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
    }
}
