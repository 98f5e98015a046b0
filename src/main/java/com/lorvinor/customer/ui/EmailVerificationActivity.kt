/*
 * Drives an email-verification screen. It reads the masked email, IDs, support contacts and an
 * auth key from the launching intent, and builds its text from the email-verification section of
 * the app configuration. The view switches between three states: a resend state, a pending state
 * with a countdown and a limit-exhausted state. A successful send raises the resend count kept
 * through the view model and starts calls to viewModel.verifyEmail. Each waiting, unknown or
 * failed login result schedules another such call five seconds later while the link is still
 * valid, and a successful login clears the stored count and finishes the activity.
 */
package com.lorvinor.customer.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.BaseEmailVerificationBinding
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LoginResponse
import com.lorvinor.customer.payments.utils.PaymentUtils
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.utils.CountDownTimer
import com.lorvinor.customer.utils.MessageDialog
import com.lorvinor.customer.utils.StringUtils
import com.squareup.phrase.Phrase
import java.util.concurrent.TimeUnit
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.emailVerification.EmailAnalytics
import yoda.rearch.models.emailverification.TriggerEmailResponse
import yoda.ui.GreyProgressDialog

/**
 * Screen values come first from the live configuration held by BookingRepository and, field by
 * field, fall back to the view model's copy when the live value is null.
 */
class EmailVerificationActivity : BaseLoginSignUpActivity() {
    private lateinit var binding : BaseEmailVerificationBinding

    /**
     * Set from intent extras in onCreate before setupViews2 reads them; each stays null when its
     * extra is absent.
     */
    private var maskedEmail: String? = null
    private var supportNumber: String? = null
    private var supportLink: String? = null
    private var authKey: String? = null
    private lateinit var viewModel : EmailVerificationViewModel
    private var dialogHelper: MessageDialog? = null
    private var resendTimer: CountDownTimer? = null
    /**
     * Memo for loadScreenConfig, so the view model is asked only until it returns a non-null
     * screen.
     */
    private var cachedScreen: ConfigurationResponse.EmailVerificationScreen? = null
    /**
     * Number of emails sent so far, restored from and written back to the view model so the limit
     * carries over to a new activity; compared against maxResendCount, which counts as 0 when no
     * config is found.
     */
    private var resendCount = 0
    /**
     * Epoch millis of the last successful send; the base for getLinkExpiryMillis, and reset to 0
     * after a successful login.
     */
    private var lastSentTime: Long = 0
    /**
     * Snapshot of the live configuration, assigned only in setupViews2.
     */
    private var emailVerificationScreen: ConfigurationResponse.EmailVerificationScreen? = null
    /**
     * Taken from the intent and passed to fetchVerificationStatus; emailVerificationId below is
     * the ID from a successful send response and is used with the auth key in verifyEmail.
     */
    private var verificationId : String? = null
    private var emailVerificationId: String? = null
    /**
     * Guards the updateResendState call in handleVerificationResponse, so while it is true later
     * successful sends only restart the countdown; cleared when the link has expired and on
     * destroy.
     */
    private var resendInProgress = false
    private val pollDelayMillis = 5000L
    /**
     * Bound to the main looper so delayed polls touch views on the UI thread; onDestroy removes
     * all of its callbacks.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    private val callPermissions = PermissionController.CALL_PERMISSIONS
    private fun requestCallPermissions() {
        PermissionController.requestPermissionsWithoutPrimerLaunch(callPermissions, permissionLauncher)
    }

    /**
     * The callback ignores both of its arguments and opens the dial pad with the support number.
     */
    private val permissionLauncher = PermissionController.requestPermissionsWithoutPrimer(
        callPermissions, this
    ) { _, _ -> PermissionController.launchPhoneNumberInDialPad(this, "tel:" + supportNumber) }
    /**
     * Hides the keyboard before going back through the transition-free onBackPressed below.
     */
    private val navigationClickListener: View.OnClickListener = View.OnClickListener {
        StringUtils.hideKeyboard(this)
        onBackPressed()
    }

    /**
     * progressDialog belongs to the base class and is nulled in onDestroy, hence the null check;
     * dismiss runs only when the dialog is visible.
     */
    private fun dismissProgress() {
        if (progressDialog != null){
            if(progressDialog.isVisible) progressDialog.dismiss()
        }
    }
    private fun createViewModel(): EmailVerificationViewModel {
        return ViewModelProvider(this).get(EmailVerificationViewModel::class.java)
    }

    /**
     * Returns the cached screen or asks the view model; if the view model returns null, the next
     * call asks again.
     */
    private fun loadScreenConfig(): ConfigurationResponse.EmailVerificationScreen? {
        if (cachedScreen == null) {
            cachedScreen = viewModel.loadEmailVerificationScreen(this)
        }
        return cachedScreen
    }

    /**
     * Turns a remaining time in seconds, such as 125, into zero-padded minutes and seconds, "02"
     * and "05". Phrase then puts those and the configured unit into the resend_wait_duration
     * placeholders of text2, and the result is wrapped in the bold HTML format.
     */
    private fun buildWaitMessage(secs: Long): String {
        val mm = (secs / 60).toString().padStart(2, '0')
        val ss = (secs % 60).toString().padStart(2, '0')
        val formatted = String.format(getString(R.string.min_sec_time_format), mm, ss)
        return String.format(
            getString(R.string.bold_html_text),
            Phrase.from(
                emailVerificationScreen?.verifyEmailStateInfo?.text2 ?: loadScreenConfig()?.verifyEmailStateInfo?.text2
            )
                .put("resend_wait_duration", formatted)
                .put("resend_wait_duration_unit", emailVerificationScreen?.resendWaitDurationUnit ?: loadScreenConfig()?.resendWaitDurationUnit)
                .format()
                .toString()
        )
    }
    /**
     * Builds the screen and needs the extras and the view model from onCreate. The footer joins
     * the footer text, the formatted support number (null when none was passed) and the support
     * link text; the footer's line-break token becomes an HTML break. If the stored count has
     * reached the limit, for example 3 of 3, the saved send time and email ID are restored.
     * updateResendState(true) then either resumes polling or, once the link has expired, shows the
     * attempts-exhausted dialog. Below the limit, send results are observed instead.
     */
    private fun setupViews2() {
     dialogHelper = MessageDialog(this)
        progressDialog = GreyProgressDialog()
        val configurationLive =
            BookingRepository.getInstance()
                .configurationLive
        // The live value may be null or not yet loaded; then each screen field below comes from
        // loadScreenConfig.
        emailVerificationScreen = (configurationLive
            .value as ConfigurationResponse?)?.emailVerificationScreen
        binding.toolbar?.setNavigationOnClickListener(navigationClickListener)
        binding.header?.text = emailVerificationScreen?.header ?:loadScreenConfig()?.header
        binding.footer?.apply {
            text = viewModel.fromHtml (viewModel.formatSupportText(
                (emailVerificationScreen?.footer ?: loadScreenConfig()?.footer)?.replace(getString(R.string.next_line),getString(R.string.break_line_html_format)),
                supportNumber?.let { String.format(getString(R.string.customer_support_number), it) },
                String.format(getString(R.string.customer_support_link), emailVerificationScreen?.customerSupportLinkText ?: loadScreenConfig()?.customerSupportLinkText)
            ))
            // Taps reach deBounceOnClick with the footer's view id.
            setOnClickListener(this@EmailVerificationActivity)
        }
        binding.emailInfo?.text = viewModel.fromHtml (viewModel.formatMaskedEmail(emailVerificationScreen?.text ?: loadScreenConfig()?.text,String.format(getString(R.string.bold_html_text), maskedEmail)))
        // Registered on both branches below, so login results are handled even when no new email
        // can be sent.
        observeLoginResult()
        resendCount = viewModel.getResendEmailCount()
        val maxAttempts = emailVerificationScreen?.maxResendCount ?: loadScreenConfig()?.maxResendCount?:0
        if (resendCount >= maxAttempts) {
            lastSentTime = viewModel.getEmailLinkValidFrom()
            emailVerificationId = viewModel.getVerificationEmailId()
            showLimitExhaustedState()
            updateResendState(true)
        }else {
            observeVerificationResult()
        }
    }


    /**
     * Offers a resend while resendCount is below the limit, and otherwise shows the exhausted
     * state; a missing limit counts as 0, which selects the exhausted state.
     */
    private fun onResendTimerFinished() {
        val maxAttempts = emailVerificationScreen?.maxResendCount ?: loadScreenConfig()?.maxResendCount?:0
        if (resendCount < maxAttempts) {
            showResendState()
        } else {
            showLimitExhaustedState()
        }
    }

    /**
     * Runs on each tick. It shows text1, with its line-break token turned into HTML breaks,
     * followed by the bold wait message for the whole seconds left; for example, 59999 ms becomes
     * 59 seconds.
     */
    private fun updateTimerText(millisUntilFinished: Long) {
     binding.text1?.apply {

            text = viewModel.fromHtml(((emailVerificationScreen?.verifyEmailStateInfo?.text1 ?: loadScreenConfig()?.verifyEmailStateInfo?.text1)?.replace(getString(R.string.next_line),getString(R.string.break_line_html_format))+buildWaitMessage(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))))
        }
    }

    /**
     * Opens the support URL in the in-app web view without a toolbar or failure view; nothing
     * happens when no link was passed.
     */
    private fun openSupportLink() {
        supportLink?.let {
            OlaWebViewActivity.Builder().setActivity(this)
                .setStartForResult(false)
                .setUrl(it)
                .setStopShowFailureView(true)
                .setShowToolbar(false)
                .start()
        }
    }

    /**
     * A footer tap goes through the call-permission request and then dials when a support number
     * was passed, and otherwise opens the support link. A text2 tap, which has a listener only in
     * the resend state, calls fetchVerificationStatus; nothing happens when verificationId is
     * null.
     */
    override fun deBounceOnClick(view: View) {
        when (view.id) {
            R.id.footer -> {
                EmailAnalytics.logSupportNumberClicked(resendCount.toString())
                if (supportNumber != null) {
                    requestCallPermissions()
                }else{
                    openSupportLink()
                }
            }
            R.id.text2->{
                EmailAnalytics.logResendEmailClicked(resendCount.toString())
                verificationId?.let { viewModel.fetchVerificationStatus(it) }
            }
        }
    }

    /**
     * Puts the screen back in the resend state so the user can try again, then shows the error
     * dialog.
     */
    private fun handleError(codes: HttpsErrorCodes) {
        dismissProgress()
        showResendState()
        PaymentUtils.showErrorDialog(codes, dialogHelper, this, false)
    }

    /**
     * A status that matches the success string, ignoring case, raises the count, records the send
     * time, stores both, keeps any new email ID and starts the countdown. For example, count 2
     * with limit 3 becomes 3, so the poll is flagged as exhausted. Any other status shows the
     * reason, and OK leaves the screen. A null response only dismisses the progress dialog.
     */
    private fun handleVerificationResponse(response: TriggerEmailResponse?) {
        dismissProgress()
        response?.let {
            if (it.status.equals(getString(R.string.success),true)) {
                resendCount++
                lastSentTime =
                    System.currentTimeMillis()
                viewModel.updateResendEmailCount(resendCount, lastSentTime)
                it.emailVerificationId?.let { emailId ->
                    emailVerificationId = emailId
                    viewModel.setVerificationEmailId(emailId)
                }
                showVerificationPendingState()
                if (!resendInProgress) {
                    resendInProgress = true
                    updateResendState(
                        resendCount >= (emailVerificationScreen?.maxResendCount
                            ?: loadScreenConfig()?.maxResendCount ?:0)
                    )
                }
            } else {
                dialogHelper?.showOk(getString(R.string.failure), it.reason)
                dialogHelper?.setOkListener { onBackPressed() }
            }
        }
    }
    private fun retryLoginPoll() {
        scheduleLoginPoll()
    }

    /**
     * "waiting" and every other non-success status reschedule the poll; a null response schedules
     * nothing.
     */
    private fun handleLoginResponse(loginResponse: LoginResponse?) {
        loginResponse?.let { state ->
            when {
                state.status.equals(getString(R.string.waiting),true) -> {
                    scheduleLoginPoll()
                }

                state.status.equals(getString(R.string.success),true) -> {
                    EmailAnalytics.logAuthenticationSuccess(resendCount.toString())
                    // Resets the stored count and send time to 0 and clears the stored email ID,
                    // so a later visit starts with the full allowance, before the user is updated
                    // and finishWithOk runs.
                    viewModel.updateResendEmailCount(0,0)
                    resendCount = 0
                    lastSentTime = 0
                    viewModel.setVerificationEmailId(null)
                    userInfo.setIsBannedUser(state.isBannedUser)
                    updateUserOnLogin(state)
                    finishWithOk()
                    trackDeepLinkEvent("deeplink login")
                    trackMoeEvent("sign_in")
                }

                else -> {
                    scheduleLoginPoll()
                }
            }
        }
    }

    // Polls the login status again after a short delay
    private fun scheduleLoginPoll() {
        // Works out again whether the limit is reached and re-enters updateResendState, which
        // stops once the link has expired and otherwise calls verifyEmail again.
        pollHandler.postDelayed({
            updateResendState(resendCount >= (emailVerificationScreen?.maxResendCount
                ?: loadScreenConfig()?.maxResendCount ?:0))
        }, pollDelayMillis)
    }

    /**
     * text2 becomes a clickable blue link. The image changes only when the live configuration has
     * an image value: an empty value shows the placeholder drawable, and null leaves the current
     * image.
     */
    private fun showResendState() {
        binding.text1?.text = emailVerificationScreen?.resendEmailStateInfo?.text1 ?: loadScreenConfig()?.resendEmailStateInfo?.text1
        binding.text2?.text = emailVerificationScreen?.resendEmailStateInfo?.text2 ?: loadScreenConfig()?.resendEmailStateInfo?.text2
        binding.text2?.setOnClickListener(this)
        binding.text2?.visibility = View.VISIBLE
        binding.text2?.setTextAppearance(applicationContext, R.style.clickable_medium_14_blue)
        binding.text1?.setTextAppearance(applicationContext, R.style.text_regular_14_black_56)

        emailVerificationScreen?.resendEmailStateInfo?.image?.let {
            if(!TextUtils.isEmpty(it)) {
                Glide.with(this).load(it)
                    .apply(
                        RequestOptions.placeholderOf(R.drawable.drawable_mock_image)
                    ).into(binding.emailVerificationImage)
            } else{
                binding.emailVerificationImage.setImageResource(R.drawable.drawable_mock_image)
            }
        }
    }

    /**
     * text2 is hidden and unclickable while the countdown runs; the image is handled as in
     * showResendState.
     */
    private fun showVerificationPendingState() {
        binding.text1?.text = viewModel.fromHtml ( emailVerificationScreen?.verifyEmailStateInfo?.text1?:(loadScreenConfig()?.verifyEmailStateInfo?.text1+String.format(getString(R.string.bold_html_text),emailVerificationScreen?.verifyEmailStateInfo?.text2?:loadScreenConfig()?.verifyEmailStateInfo?.text2)))
        // Starts a new CountDownTimer, stored in resendTimer; updateTimerText then rewrites text1
        // on every tick.
        startResendCountdown()
        binding.text2?.setOnClickListener(null)
        binding.text2?.visibility = View.GONE
        binding.text1?.setTextAppearance(applicationContext, R.style.text_regular_14_black_56)
        emailVerificationScreen?.verifyEmailStateInfo?.image?.let {
            if(!TextUtils.isEmpty(it)) {
                Glide.with(this).load(it)
                    .apply(
                        RequestOptions.placeholderOf(R.drawable.drawable_mock_image)
                    ).into(binding.emailVerificationImage)
            }else{
                binding.emailVerificationImage.setImageResource(R.drawable.drawable_mock_image)
            }
        }
    }

    /**
     * text2 stays visible but has no listener, so no further sends can be requested from it; text1
     * uses the red style.
     */
    private fun showLimitExhaustedState() {
        binding.text1?.text = emailVerificationScreen?.limitExhaustedState?.text1 ?: loadScreenConfig()?.limitExhaustedState?.text1
        binding.text2?.text = emailVerificationScreen?.limitExhaustedState?.text2 ?: loadScreenConfig()?.limitExhaustedState?.text2
        binding.text2?.setOnClickListener(null)
        binding.text2?.visibility = View.VISIBLE
        binding.text2?.setTextAppearance(applicationContext, R.style.text_regular_14_black_56)
        binding.text1?.setTextAppearance(applicationContext, R.style.text_regular_14_red_86)
        emailVerificationScreen?.limitExhaustedState?.image?.let {
            if(!TextUtils.isEmpty(it)) {
                Glide.with(this).load(it)
                    .apply(
                        RequestOptions.placeholderOf(R.drawable.drawable_mock_image)
                    ).into(binding.emailVerificationImage)
            }else{
                binding.emailVerificationImage.setImageResource(R.drawable.drawable_mock_image)
            }
        }
    }

    /**
     * Acts only on SUCCESS with data and on FAILURE with an error; a failure is retried after the
     * poll delay, the same as a waiting status.
     */
    private fun observeLoginResult() {
        viewModel.getLoginResult().observe(this,object: Observer<Resource<LoginResponse, HttpsErrorCodes>> {
            override fun onChanged(resource: Resource<LoginResponse, HttpsErrorCodes>) {
                when (resource?.state) {
                    "SUCCESS" -> resource?.data?.let { handleLoginResponse(it) }
                    "FAILURE" -> resource?.error?.let { retryLoginPoll() }
                    else -> {

                    }
                }
            }
        })
    }
    /**
     * Returns when the last sent link stops being accepted, in epoch millis, or 0 when the value
     * or unit is missing or not recognised. Units are matched by substring in the order min, sec,
     * hour. With lastSentTime T, 10 "minutes" gives T + 660000 and 30 "seconds" gives T + 90000.
     */
    fun getLinkExpiryMillis(): Long {
        val unit = emailVerificationScreen?.emailVerificationLinkValidityUnit ?: loadScreenConfig()?.emailVerificationLinkValidityUnit
        val value = emailVerificationScreen?.emailVerificationLinkValidity ?: loadScreenConfig()?.emailVerificationLinkValidity
        value?.let {
            val number = it.toLong()
            // One extra minute is added as a grace period on top of the link validity
            return when {
                unit?.contains("min") == true -> lastSentTime + TimeUnit.MINUTES.toMillis(number + 1)
                unit?.contains("sec") == true -> lastSentTime + TimeUnit.SECONDS.toMillis(number) + TimeUnit.MINUTES.toMillis(1)
                unit?.contains("hour") == true -> lastSentTime + TimeUnit.HOURS.toMillis(number) + TimeUnit.MINUTES.toMillis(1)
                else -> 0
            }
        }
        return 0
    }

    /**
     * resendWaitDuration is read as minutes and the timer ticks every second; for example, 2 gives
     * a 120000 ms countdown.
     */
    private fun startResendCountdown() {
        val waitMinutes = emailVerificationScreen?.resendWaitDuration ?: loadScreenConfig()?.resendWaitDuration ?:0
        resendTimer = CountDownTimer((waitMinutes * 60 * 1000).toLong(), 1000L).apply {
            setTickListener { updateTimerText(it) }
            setOnFinishListener { onResendTimerFinished() }
            start()
        }
    }

    /**
     * Shown on LOADING only when the fragment is not already added, so repeated loading states
     * don't add it twice.
     */
    private fun showProgressDialog() {
        progressDialog?.let {
            if (!it.isAdded) it.showIfNotShown(supportFragmentManager)
        }
    }

    /**
     * Every verifyEmail call passes through here. A zero or past expiry ends polling: the
     * attempts-exhausted dialog appears only when the limit is reached, and resendInProgress is
     * cleared so the next successful send can start again. While the link is valid, both the auth
     * key and the stored email ID are required; if either is missing, an info dialog sends the
     * user back.
     */
    private fun updateResendState(isResendLimitExhausted: Boolean) {
        val linkExpiry = getLinkExpiryMillis()
        val currentTime = System.currentTimeMillis()
        if (linkExpiry <= currentTime) {
            if (isResendLimitExhausted) {
                val attemptsExhausted = emailVerificationScreen?.attemptsExhausted ?: loadScreenConfig()?.attemptsExhausted
                dialogHelper?.showOkWithButton(
                        attemptsExhausted?.title, attemptsExhausted?.description, attemptsExhausted?.cta
                    )
            }
            resendInProgress = false
            return
        }
        // Copied to locals so the null checks smart-cast the mutable properties.
        val key = authKey
        val emailId = emailVerificationId
        if (key == null || emailId == null) {
            dialogHelper?.showOk(getString(R.string.info), getString(R.string.something_went_wrong))
            dialogHelper?.setOkListener { onBackPressed() }
        } else {
            viewModel.verifyEmail(emailId, key)
        }
    }


    /**
     * Sends SUCCESS to handleVerificationResponse, FAILURE to handleError and LOADING to the
     * progress dialog; other states are ignored.
     */
    private fun observeVerificationResult() {
        viewModel.getVerificationResult().observe(this,object: Observer<Resource<TriggerEmailResponse, HttpsErrorCodes>> {
            override fun onChanged(resource: Resource<TriggerEmailResponse, HttpsErrorCodes>) {
                when (resource?.state) {
                    "SUCCESS" -> resource?.data?.let { handleVerificationResponse(it) }
                    "FAILURE" -> resource?.error?.let { handleError(it) }
                    "LOADING" -> showProgressDialog()
                    else -> {

                    }
                }
            }
        })
        // Calls fetchVerificationStatus once the observer is attached; skipped when no
        // verification_id extra was passed.
        verificationId?.let { viewModel.fetchVerificationStatus(it) }
    }



    /**
     * The base class's next button and toolbar are hidden, and the layout's own toolbar handles
     * navigation.
     */
    override fun setupButton(nextClick: Button) {
        nextClick.visibility = View.GONE
    }

    override fun setupToolbar(toolbar: Toolbar?) {
        toolbar?.visibility = View.GONE
    }

    /**
     * Only sets the source tag for the base class; the views are built in setupViews2, called from
     * onCreate.
     */
    override fun setupViews() {
        source = "email_verification_screen"
    }
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.hold_no_anim, R.anim.hold_no_anim)
    }
    /**
     * Extras and the view model must be set before setupViews2, which reads both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_email_verification)
        EmailAnalytics.logVerificationScreenShown()
        intent?.extras?.let {
            maskedEmail = it.getString("masked_email")
            verificationId = it.getString("verification_id")
            supportNumber = it.getString("customer_support_number")
            supportLink = it.getString("customer_support_link")
            authKey = it.getString("auth_key")
        }
        viewModel = createViewModel()
        setupViews2()
    }
    /**
     * Stops the countdown and drops queued polls so no callback reaches the views after
     * destruction; also resets the progress dialog reference and the poll flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        resendTimer?.let {
            it.cancel()
            resendTimer = null
        }
        pollHandler.removeCallbacksAndMessages(null)
        progressDialog = null
        resendInProgress = false
    }
}
