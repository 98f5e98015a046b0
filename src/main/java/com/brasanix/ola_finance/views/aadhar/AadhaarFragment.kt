/*
 * Runs an Aadhaar offline e-KYC step by loading the configured okyc page into a WebView, which
 * this code never adds to the layout, and mirroring that page's form with native fields. The JSON
 * argument is unpacked into lateinit fields and the view model first, because the WebView
 * callbacks, the captcha fetch and the result intents all read those fields. Once the page
 * requests its captcha image, the loading sheet closes and Glide fetches the captcha using the
 * session cookie captured from the WebView. On submit, the typed values are written into the page
 * with evaluateJavascript and its send action is triggered. A 45-second timer then polls the
 * page's alert text to choose between OTP entry, captcha retry or an error sheet, and the view
 * model's uiState ends the activity with a JSON result.
 */
package com.brasanix.ola_finance.views.aadhar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brasanix.finance.R
import com.brasanix.finance.databinding.FragmentAadhaarBinding
import com.brasanix.ola_finance.KycRemoteConfig
import com.brasanix.ola_finance.utils.BottomSheetData
import com.brasanix.ola_finance.utils.BottomSheetListener
import com.brasanix.ola_finance.utils.KeyboardUtils
import com.brasanix.ola_finance.utils.OEAnalytics
import com.brasanix.ola_finance.utils.OKycBottomSheetCases
import com.brasanix.ola_finance.utils.deleteRandomZip
import com.brasanix.ola_finance.utils.getContextColor
import com.brasanix.ola_finance.utils.hide
import com.brasanix.ola_finance.utils.show
import com.brasanix.ola_finance.utils.showCustomToast
import com.brasanix.ola_finance.views.FinanceActivity
import com.brasanix.ola_finance.views.GenericBottomSheetFragment
import com.brasanix.ola_finance.views.aadhar.AadhaarViewModel.AadhaarUiState
import com.brasanix.ola_finance.views.custom_views.ProgressItemView
import com.brasanix.ola_finance.views.custom_views.TextChangeCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.math.BigInteger

internal class AadhaarFragment : Fragment(), BottomSheetListener {

    /**
     * Filled only by parseArguments from the "data" JSON; reading any of these before that
     * succeeds throws UninitializedPropertyAccessException, and the result intents read six of
     * them.
     */
    private lateinit var providerId: String
    private lateinit var journeyId: String
    private lateinit var stepId: String
    private lateinit var productPartnerId: String
    private lateinit var productId: String
    private lateinit var authenticationToken: String
    private lateinit var pubKey: String
    private lateinit var olaAuth: String
    /**
     * Taken once from CookieManager in onPageStarted; callers check isInitialized before
     * refreshCaptcha because buildCookieHeaders reads it for every captcha fetch.
     */
    private lateinit var cookie: String
    /**
     * Created in loadAadhaarPage during onViewCreated; destroyed in onDestroyView and also by
     * onNegativeClick, which can happen earlier.
     */
    private lateinit var webView: WebView

    private val viewModel: AadhaarViewModel by viewModel()
    /**
     * Assigned by showBottomSheetDialog; the captcha-detection coroutine dismisses it, and its
     * dismissal routes back through onDismiss to finishWithResult.
     */
    lateinit var loadingBottomSheet: GenericBottomSheetFragment
    /**
     * Replaced on each send attempt by startTimeoutTimer and cancelled by handleOtpStatus or
     * onDestroyView.
     */
    lateinit var timer: CountDownTimer
    /**
     * Counts automatic captcha reloads after Glide failures; nothing here resets it, so at most
     * three such reloads happen over the fragment's life.
     */
    private var captchaRetryCount = 0
    /**
     * Stays true until the first captcha request has been handled, so the one-time setup in
     * shouldInterceptRequest runs once even if the page requests the captcha image again.
     */
    private var isScreenActive = true
    private lateinit var binding: FragmentAadhaarBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAadhaarBinding.inflate(layoutInflater)
        // With the lifecycle owner and view model set, layout expressions can observe the view
        // model's LiveData and stop doing so when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }

    companion object {
        /**
         * Wraps the raw JSON string under the "data" key, which parseArguments reads back in
         * onViewCreated.
         */
        fun newInstance(data: String): AadhaarFragment {
            return AadhaarFragment().apply {
                arguments = Bundle().apply {
                    putString("data", data)
                }
            }
        }
    }

    /**
     * Tells handleEvent whether a submit click should send an OTP request to the page or submit
     * the OTP the user typed; onSendOtpClick picks one from viewModel.otpSubmitted.
     */
    sealed class AadhaarEvent {
        object SendOtpEvent : AadhaarEvent()
        object OtpSubmitEvent : AadhaarEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Relies on webView having been created in onViewCreated; the timer is optional because it
        // only exists after a send attempt.
        webView.destroy()
        if (this::timer.isInitialized)
            timer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // When the Aadhaar field is hidden, the soft keyboard is forced visible on every resume.
        if (binding.firstEditText.visibility == View.GONE) {
            requireActivity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // parseArguments must run first: loadProviderData, the WebView callbacks and the result
        // intents all read the lateinit fields it sets.
        parseArguments()
        observeViewModel()
        setupClickListeners()
        loadProviderData()
        loadAadhaarPage()
        // The button starts disabled and is enabled later by the captcha-detection coroutine or by
        // a complete PIN.
        updateSubmitButton(false, isLoading = false)
        binding.pinView.setPinLength(6)
            .build()

        // Runs after loadAadhaarPage starts loading, but loadingBottomSheet is only touched after
        // a 3-second delay, so it is assigned before that code reads it.
        showLoadingSheet()
        binding.pinView.setNumberEnteredListener { isEntered ->
            onPinEntered(isEntered)
        }

        // Clears the captcha error once the user types at least one character; deleting text never
        // sets the error again.
        binding.secondEditText.setTextChangeWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val hasError = viewModel.captchaError.value ?: false
                val hasInput = (s?.length ?: 0) > 0
                if (hasError && hasInput) viewModel.setCaptchaError(false)
            }
        })
        // Unlike the other two fields, any change clears the Aadhaar error, even one that empties
        // the field.
        binding.firstEditText.setTextChangeCallBack(object : TextChangeCallback {
            override fun onTextChanged() {
                val hasError = viewModel.aadhaarError.value ?: false
                if (hasError) viewModel.setAadhaarError(false)
            }
        })

        binding.thirdEditText.setTextChangeWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val hasError = viewModel.shareCodeError.value ?: false
                val hasInput = (s?.length ?: 0) > 0
                if (hasError && hasInput) viewModel.setShareCodeError(false)
            }
        })
        // Both branches pin the container to the end with the same end margin; only the bottom
        // margin changes, becoming nonzero while the share-code error is shown.
        viewModel.shareCodeError.observe(viewLifecycleOwner) { showError ->
            if (showError) {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.MATCH_PARENT, // height
                ).apply {
                    gravity = Gravity.END
                    marginEnd = resources.getDimensionPixelSize(R.dimen.pin_container_margin_end)
                    bottomMargin = resources.getDimensionPixelSize(R.dimen.pin_container_margin_bottom)
                }
                binding.pinContainer.layoutParams = params
            } else {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.MATCH_PARENT, // height
                ).apply {
                    gravity = Gravity.END
                    marginEnd = resources.getDimensionPixelSize(R.dimen.pin_container_margin_end)
                    bottomMargin = 0
                }
                binding.pinContainer.layoutParams = params
            }
        }
    }

    /**
     * Enables submit when the PIN view reports all six digits entered and disables it otherwise.
     */
    private fun onPinEntered(isEntered: Boolean) {
        updateSubmitButton(isEntered, isLoading = false)
    }

    /**
     * JSONObject.getString throws on a missing key, so the catch stops assignment at that key and
     * leaves it and every later field uninitialized; the failure is only logged.
     */
    private fun parseArguments() {
        try {
            val json = arguments?.getString("data")
            json?.let {
                val jsonObject = JSONObject(it)
                providerId = jsonObject.getString("providerId")
                journeyId = jsonObject.getString("journeyId")
                stepId = jsonObject.getString("stepId")
                productPartnerId = jsonObject.getString("productPartnerId")
                productId = jsonObject.getString("productId")
                authenticationToken = jsonObject.getString("authorization")
                pubKey = jsonObject.getString("publicKey")
                olaAuth = jsonObject.getString("olaAuth")
                // Sets the base URL globally before the view model receives its credentials.
                BaseUrlProvider.setBaseUrl(jsonObject.getString("capi-base-url"))

                viewModel.setOlaAuth(olaAuth)
                viewModel.setProviderAndJourney(providerId, journeyId)
                viewModel.setAuthToken(authenticationToken)
                viewModel.setPublicKey(pubKey)
            }
        } catch (e: Exception) {
            OEAnalytics.logErrorEvent("unwrap_json_error", e.message.toString())
        }
    }

    /**
     * Maps view-model state onto the UI; states other than the three handled below are ignored.
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AadhaarUiState.Success -> {
                    updateSubmitButton(true, false)
                    // Removes the zip file used in the upload before finishing.
                    deleteRandomZip(context)
                    val intent = Intent().apply {
                        val jsonObject = JSONObject().apply {
                            put("providerId", providerId)
                            put("journeyId", journeyId)
                            put("stepId", stepId)
                            put("productPartnerId", productPartnerId)
                            put("productId", productId)
                            put("authorization", authenticationToken)
                        }

                        putExtra("byteData", jsonObject.toString())
                        // Success returns the CKYC redirect URL, while finishWithResult returns
                        // the OKYC one; the JSON payload is otherwise the same.
                        putExtra("ofs_url", KycRemoteConfig.getOfsCkycRedirectUrl())
                    }

                    activity?.apply {
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }

                is AadhaarUiState.ServerDown -> {
                    // Both server-down and upload-failure sheets re-enable submit so the user can
                    // try again.
                    GenericBottomSheetFragment.newInstance(
                        BottomSheetData(
                            header = getString(R.string.otp_not_submitted_header),
                            footer = getString(R.string.aadhaar_server_down_footer),
                            useCase = OKycBottomSheetCases.isOtpNotSubmittedError,
                        ),
                    ).show(childFragmentManager, null)
                    updateSubmitButton(true, false)
                }

                is AadhaarUiState.UploadFailed -> {
                    GenericBottomSheetFragment.newInstance(
                        BottomSheetData(
                            header = getString(R.string.kyc_file_upload_failed_zip_header),
                            footer = getString(R.string.kyc_file_upload_failed_zip_footer),
                            useCase = OKycBottomSheetCases.isOtpNotSubmittedError,
                        ),
                    ).show(childFragmentManager, null)
                    updateSubmitButton(true, false)
                    // The zip is also removed after a failed upload, so a retry starts from a new
                    // file.
                    deleteRandomZip(context)
                }

                else -> {}
            }
        }

        // errorText can only be tapped (to reload the step through returnToFinance) while the view
        // model reports submit as enabled.
        viewModel.submitEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.errorText.isClickable = enabled
        }

        // Each emission appends a new ProgressItemView to buttonContainer; earlier ones are not
        // removed here.
        viewModel.progress.observe(viewLifecycleOwner) { (totalSteps, completedSteps) ->
            val progressBar = ProgressItemView(context)
                .setTotalSteps(totalSteps)
                .setCompletedSteps(completedSteps)

            binding.buttonContainer.addView(progressBar)
        }
    }

    private fun loadProviderData() {
        // Needs the four identifiers set by parseArguments, which is why it runs after it.
        viewModel.loadProviderData(productPartnerId, productId, providerId, journeyId)
    }

    private fun setupClickListeners() {
        binding.apply {
            submitButton.setOnClickListener { onSendOtpClick() }
            firstEditText.enableAadhaarFormatting()
            iconOne.setOnClickListener { activity?.finish() }
            iconFour.setOnClickListener {
                // A captcha refresh needs both the WebView and the cookie header, so taps before
                // the first page start are ignored.
                if (this@AadhaarFragment::cookie.isInitialized && this@AadhaarFragment::webView.isInitialized)
                    refreshCaptcha()
            }
            // Hides the keyboard first so the share-code info sheet is not covered.
            backButton.setOnClickListener {
                KeyboardUtils.hideKeyboard(activity)
                val bottomSheet = GenericBottomSheetFragment.newInstance(
                    BottomSheetData(
                        header = getString(R.string.share_code_header),
                        footer = getString(R.string.share_code_footer),
                        useCase = OKycBottomSheetCases.isOtpNotSubmittedError,
                    ),
                )
                bottomSheet.show(childFragmentManager, null)
            }
            errorText.setOnClickListener {
                returnToFinance()
            }

            // Tapping the title ends the step with the OKYC result, the same as dismissing the
            // loading sheet.
            titleText.setOnClickListener {
                finishWithResult()
            }
        }
    }

    /**
     * The button is disabled in loading state first; each path below re-enables it if the attempt
     * cannot go ahead.
     */
    private fun onSendOtpClick() {
        updateSubmitButton(false, isLoading = true)

        // If otpSubmitted has no value yet, the else branch does nothing and the button stays
        // disabled in loading state.
        when (viewModel.otpSubmitted.value) {
            true -> {
                handleEvent(AadhaarEvent.OtpSubmitEvent)
            }

            false -> {
                // Each check runs and is stored before the && so all three fields show their
                // errors at once instead of stopping at the first bad one.
                val isAadhaarValid = validateAadhaarInput()
                val isShareCodeValid = validateShareCode()
                val isCaptchaCodeValid = validateCaptchaInput()
                if (isAadhaarValid && isShareCodeValid && isCaptchaCodeValid) {
                    handleEvent(AadhaarEvent.SendOtpEvent)
                } else {
                    updateSubmitButton(true, false)
                }
            }

            else -> {}
        }
    }

    /**
     * JavaScript must be enabled because every interaction with the page, including filling
     * fields, clicking and reading messages, goes through evaluateJavascript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadAadhaarPage() {
        binding.progressAnimation.show()

        webView = WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // With no caching, each load fetches the page and captcha fresh from the server.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webViewClient = object : WebViewClient() {
                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): WebResourceResponse? {
                    // WebView calls this off the main thread, so the UI work below is moved into a
                    // Main-dispatched coroutine tied to the view lifecycle, which is cancelled if
                    // the view is destroyed.
                    val url = request?.url?.toString()

                    // The page's own captcha image request is the signal that the form has loaded
                    // far enough to use.
                    if (url == "https://resident.uidai.gov.in/CaptchaSecurityImages.php?width=100&height=40&characters=5") {
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                            // Waits 3000 ms after the request before showing the form, then runs
                            // the one-time setup only if isScreenActive is still true.
                            delay(3000)
                            if (isScreenActive) {
                                if (loadingBottomSheet.isVisible) {
                                    loadingBottomSheet.dismiss()
                                }
                                KeyboardUtils.showKeyboard(activity)
                                binding.firstEditText.requestFocus()
                                // Fetches a separate copy of the captcha through Glide for the
                                // native image view, using the WebView's cookie.
                                refreshCaptcha()
                                isScreenActive = false
                                updateSubmitButton(true, false)
                            }
                        }
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    // Every navigation stays inside this WebView; returning true stops the system
                    // from also handling it.
                    webView.loadUrl(request?.url.toString())
                    return true // Handled by the loadUrl call above
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Only the first page start stores a cookie; later navigations keep that
                    // value.
                    if (!this@AadhaarFragment::cookie.isInitialized) {
                        CookieManager.getInstance().getCookie(url)?.let { cookie = it }
                    }
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    // Only captcha image failures are logged; other resource errors go to the
                    // default handler.
                    if (request?.url.toString() == "https://resident.uidai.gov.in/CaptchaSecurityImages.php?width=100&height=40&characters=5") {
                        OEAnalytics.logErrorEvent(
                            "captcha_load_error",
                            "Error loading captcha",
                        )
                    }
                    super.onReceivedError(view, request, error)
                }

                override fun onPageFinished(view: WebView, url: String) {}
            }

            // Loading starts here; the cookie capture and captcha detection above follow from this
            // request.
            loadUrl(KycRemoteConfig.getAdhaarOkycUrl())
        }
    }

    /**
     * Shows the spinner and runs the configured script, then fetches a new captcha image;
     * loadCaptchaImage hides the spinner on success or after the last retry.
     */
    private fun refreshCaptcha() {
        binding.progressAnimation.show()
        webView.evaluateJavascript(KycRemoteConfig.getCaptchaImageId()) { src ->
            loadCaptchaImage(src)
        }
    }

    private fun loadCaptchaImage(rawSrc: String?) {
        // GlideUrl calls this header factory when it builds the request, so it sends whatever
        // cookie is stored at that moment.
        val glideUrl = GlideUrl(KycRemoteConfig.getAdhaarCaptchaUrl()) {
            buildCookieHeaders()
        }

        context?.let {
            // Both caches are skipped so a refresh always downloads a new image, and the 10000 ms
            // timeout counts as a load failure.
            Glide.with(it)
                .load(glideUrl)
                .timeout(10000)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // With the count at 0, 1 and 2 a failure starts another refresh, so three
                        // retries at most; a fourth failure only hides the spinner.
                        if (captchaRetryCount < 3) {
                            refreshCaptcha()
                            captchaRetryCount++
                        } else {
                            binding.progressAnimation.hide()
                        }
                        // Returning true tells Glide the failure was handled, so it applies no
                        // error drawable to iconThree.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        binding.progressAnimation.hide()
                        // Returning false lets Glide put the drawable into iconThree as usual.
                        return false
                    }
                })
                .into(binding.iconThree)
        }
    }

    private fun buildCookieHeaders(): Map<String, String> {
        // Sends the WebView session cookie with the captcha request; cookie must already be
        // initialized.
        return mapOf("Cookie" to cookie)
    }

    private fun returnToFinance() {
        // The host must be FinanceActivity, since the cast throws otherwise.
        val activityRef = activity as FinanceActivity
        activityRef.loadAadhaarFragment()
    }

    private fun showLoadingSheet() {
        // Pan mode keeps the loading sheet from resizing the layout while the page loads.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        showBottomSheetDialog(
            resources.getString(R.string.loading_aadhaar_header),
            resources.getString(R.string.loading_aadhaar_footer),
            OKycBottomSheetCases.isConnectingError,
        )
    }

    /**
     * The loading sheet's positive action reloads the step through the host activity.
     */
    override fun onPositiveClick() {
        returnToFinance()
    }

    override fun onNegativeClick() {
        // The negative action on the loading sheet destroys the WebView, so later
        // evaluateJavascript calls go to a destroyed instance.
        OEAnalytics.logErrorEvent("loading_time_exceeded", "loading time exceeded!")
        if (this@AadhaarFragment::webView.isInitialized) {
            webView.destroy()
        }
    }

    private fun showBottomSheetDialog(
        heading: String,
        subtitle: String,
        specialCaseType: OKycBottomSheetCases,
    ) {
        // This sheet is kept in loadingBottomSheet so the captcha-detection coroutine can dismiss
        // it later.
        loadingBottomSheet = GenericBottomSheetFragment.newInstance(
            BottomSheetData(
                header = heading,
                footer = subtitle,
                useCase = specialCaseType,
            ),
        ).also { it.show(childFragmentManager, null) }

        // Registering this fragment routes the sheet's positive, negative and dismiss callbacks to
        // the overrides here.
        loadingBottomSheet.setListener(this)
    }

    /**
     * Any dismissal of the loading sheet, including the programmatic one after the captcha
     * appears, ends the step through finishWithResult.
     */
    override fun onDismiss() {
        finishWithResult()
    }

    /**
     * Returns RESULT_OK with the journey identifiers as JSON under "byteData" and the OKYC
     * redirect URL, then finishes the activity if one is attached.
     */
    private fun finishWithResult() {
        val intent = Intent().apply {
            // Create a JSON object
            val jsonObject = JSONObject().apply {
                put("providerId", providerId)
                put("journeyId", journeyId)
                put("stepId", stepId)
                put("productPartnerId", productPartnerId)
                put("productId", productId)
                put("authorization", authenticationToken)
            }

            putExtra("byteData", jsonObject.toString())
            putExtra("ofs_url", KycRemoteConfig.getOfsOkycRedirectUrl())
        }

        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun handleEvent(event: AadhaarEvent) {
        when (event) {
            is AadhaarEvent.SendOtpEvent -> {
                try {
                    val aadhaarEditTextValue = binding.firstEditText.text.toString()
                    // Spaces are removed before conversion, e.g. "1234 5678 9012" becomes
                    // 123456789012; any other non-digit character makes BigInteger throw.
                    val aadhaarValue =
                        BigInteger(aadhaarEditTextValue.replace(" ", ""))
                    // The share code is kept in the view model rather than written into the page.
                    viewModel.setShareCodeValue(binding.thirdEditText.text.toString())
                    // Only digits from the BigInteger reach this string, so the single quotes
                    // around it stay balanced.
                    webView.evaluateJavascript(KycRemoteConfig.getAdhaarInputId() + "='" + aadhaarValue + "'") {}
                    // JSONObject.quote escapes the typed captcha and wraps it in double quotes, so
                    // it forms a JavaScript string literal.
                    webView.evaluateJavascript(KycRemoteConfig.getCaptchaInputId() + "=" + JSONObject.quote(binding.secondEditText.text.toString())) {}
                    // Resetting the alert to the string 'null' means the first polls read
                    // "\"null\"", which handleOtpStatus ignores instead of acting on an old
                    // message.
                    webView.evaluateJavascript(KycRemoteConfig.getAlertMessageId() + "='null'") {}
                    webView.evaluateJavascript(KycRemoteConfig.getSendOtpClick()) {}

                    // evaluateJavascript returns its result as JSON, so the text arrives wrapped
                    // in quotes; handleAadhaarError compares against that quoted form.
                    webView.evaluateJavascript(
                        "document.querySelector(\"#adminForm > div:nth-child(1) > div > div > div > div.tab-content > div.form-group.has-error > div\").textContent",
                    ) { result ->
                        handleAadhaarError(result)
                    }

                    // The script callbacks above run later, so these values are the ones already
                    // set by the validators and by earlier callbacks.
                    val isAadhaarError = viewModel.aadhaarError.value
                    val isShareCodeError = viewModel.shareCodeError.value
                    val isCaptchaCodeError = viewModel.captchaError.value

                    // If any error flag has never been set, neither branch runs and the button
                    // stays disabled in loading state.
                    if (isAadhaarError != null && isShareCodeError != null && isCaptchaCodeError != null) {
                        if (!isAadhaarError && !isShareCodeError && !isCaptchaCodeError) {
                            // The outcome of the send is only known by polling the page's alert
                            // text, which the timer does.
                            startTimeoutTimer()

                            binding.apply {
                                firstEditText.clearFocus()
                                secondEditText.clearFocus()
                                thirdEditText.clearFocus()
                                // Moving focus to the header before hiding the keyboard keeps it
                                // from reopening for one of the text fields.
                                headerLayout.requestFocus()
                            }
                            KeyboardUtils.hideKeyboard(activity)
                        } else {
                            OEAnalytics.logEvent("adhaar_captcha_not_filled_error")
                            updateSubmitButton(true, false)
                        }
                    }
                } catch (e: Exception) {
                    OEAnalytics.logErrorEvent("send_otp_click_error", e.toString())
                    e.message?.let { showToast(it) }
                    updateSubmitButton(true, false)
                    // A failed send clears the Aadhaar field, so the user has to type the number
                    // again.
                    binding.firstEditText.clearText()
                }
            }

            is AadhaarEvent.OtpSubmitEvent -> {
                binding.pinView.clearFocus()
                binding.headerLayout.requestFocus()
                KeyboardUtils.hideKeyboard(activity)
                // toIntOrNull gives null for an empty or non-numeric PIN, in which case nothing is
                // submitted.
                val mpin = binding.pinView.pinNumber.toIntOrNull()
                mpin?.let {
                    // The stored cookie is passed along with the OTP, so the submission uses the
                    // same session as the WebView page.
                    viewModel.submitOtp(requireActivity().applicationContext, cookie, it)
                }
                // The button stays disabled and loading until a uiState update re-enables it.
                updateSubmitButton(false, true)
            }
        }
    }

    /**
     * Matches the page's JSON-quoted validation text exactly; any other result, including null,
     * clears the Aadhaar error.
     */
    private fun handleAadhaarError(result: String?) {
        if (result == "\"Please enter a valid Aadhaar number\"") {
            viewModel.setAadhaarError(true)
            updateSubmitButton(true, false)
        } else {
            viewModel.setAadhaarError(false)
        }
    }

    /**
     * The check counts 14 characters including spaces, e.g. "1234 5678 9012"; unlike handleEvent,
     * a non-digit here makes BigInteger throw out of the click handler.
     */
    private fun validateAadhaarInput(): Boolean {
        if (binding.firstEditText.text.isNullOrEmpty() || binding.firstEditText.text?.length != 14) {
            OEAnalytics.logEvent("invalid_adhaar_error")
            viewModel.setAadhaarError(true)
            return false
        }
        val aadhaarNumber = binding.firstEditText.text.toString()
        val aadhaarNumberWithoutSpace = aadhaarNumber.replace(" ", "")
        val aadhaarValue =
            BigInteger(aadhaarNumberWithoutSpace)
        // Besides validating, this writes the number into the page. It returns true before the
        // page's error check answers; that result arrives later through aadhaarError.
        webView.evaluateJavascript(KycRemoteConfig.getAdhaarInputId() + "='" + aadhaarValue + "'") {}
        webView.evaluateJavascript(
            "document.querySelector(\"#adminForm > div:nth-child(1) > div > div > div > div.tab-content > div.form-group.has-error > div\").textContent",
        ) { result ->
            if (result == "\"Please enter a valid Aadhaar number\"") {
                viewModel.setAadhaarError(true)
                updateSubmitButton(true, false)
            } else {
                viewModel.setAadhaarError(false)
            }
        }
        return true
    }

    /**
     * A null or empty field fails at once; otherwise the value is written into the page and true
     * is returned before the callback sets the error flag.
     */
    private fun validateCaptchaInput(): Boolean {
        val captchaValue =
            binding.secondEditText.text ?: run {
                viewModel.setCaptchaError(true)
                return false
            }
        if (captchaValue.isNullOrEmpty()) {
            viewModel.setCaptchaError(true)
            return false
        }
        val captchaInput = KycRemoteConfig.getCaptchaInputId()
        webView.evaluateJavascript(captchaInput + "=" + JSONObject.quote(binding.secondEditText.text.toString())) {
            // The callback receives the JSON-encoded value of the assignment expression, which is
            // compared with the page's invalid-captcha text.
            if (it == "\"Please Enter Valid Captcha\"") {
                viewModel.setCaptchaError(true)
            } else {
                viewModel.setCaptchaError(false)
            }
        }
        return true
    }

    /**
     * The share code must be exactly four characters; nothing here checks that they are digits.
     */
    private fun validateShareCode(): Boolean {
        if (binding.thirdEditText.text.isNullOrEmpty() || binding.thirdEditText.text?.length != 4) {
            OEAnalytics.logEvent("invalid_share_code_error")
            viewModel.setShareCodeError(true)
            return false
        }
        viewModel.setShareCodeError(false)
        return true
    }

    /**
     * Cancels any earlier timer first, so repeated sends never leave two timers polling the page.
     */
    private fun startTimeoutTimer() {
        if (this::timer.isInitialized) timer.cancel()
        // Ticks about every 1000 ms for 45000 ms, so the alert text is polled roughly 45 times
        // before onFinish reports a timeout.
        timer = object : CountDownTimer(45_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                checkOtpStatus()
            }

            override fun onFinish() {
                // The timer can outlive the view, so onFinish does nothing once the fragment is
                // detached or its activity is finishing.
                if (!isAdded || activity == null || activity?.isFinishing == true) return
                val bottomSheet = GenericBottomSheetFragment.newInstance(
                    BottomSheetData(
                        header = getString(R.string.aadhaar_server_down_header),
                        footer = getString(R.string.aadhaar_server_down_footer),
                        useCase = OKycBottomSheetCases.isLoadingError,
                    ),
                )
                bottomSheet.show(childFragmentManager, null)
                updateSubmitButton(true, false)
            }
        }.start()
    }

    private fun checkOtpStatus() {
        // Reads the alert element's content through the configured script; the JSON-encoded result
        // goes to handleOtpStatus.
        webView.evaluateJavascript(KycRemoteConfig.getAlertMessageId()) { data ->
            handleOtpStatus(data)
        }
    }

    /**
     * Logs every polled value, then matches the page's JSON-quoted message text exactly; "null",
     * an empty string and the reset value keep the timer running, and any other text stops it.
     */
    private fun handleOtpStatus(data: String?) {
        OEAnalytics.logEventWithAttributes(
            "msg_on_adhaar_post_otp",
            hashMapOf("data" to data.toString()),
        )

        when (data) {
            "\"OTP sent to your Registered Mobile number. Check your mobile.\"" -> {
                // Switches the screen to OTP entry; submit stays disabled until the PIN view
                // reports six digits through onPinEntered.
                viewModel.setOtpSent(true)
                KeyboardUtils.hideKeyboard(activity)
                timer.cancel()
                viewModel.setOtpVisible(true)
                updateSubmitButton(false, false)
                binding.pinView.clearPin()
            }

            "\"Please Enter Valid Captcha\"" -> {
                viewModel.setCaptchaError(true)
                timer.cancel()
                // Clears the wrong captcha and loads a new image, but only if a cookie exists for
                // the captcha request.
                binding.secondEditText.clearText()
                updateSubmitButton(true, false)
                if (this@AadhaarFragment::cookie.isInitialized) {
                    refreshCaptcha()
                }
            }

            "\"Exceeded Maximum OTP generation Limit. Try after sometime\"" -> {
                viewModel.setCaptchaError(true)
                timer.cancel()
                binding.secondEditText.clearText()
                // After the generation limit, submit stays disabled in loading state and only the
                // error sheet remains.
                updateSubmitButton(false, true)
                val bottomSheet = GenericBottomSheetFragment.newInstance(
                    BottomSheetData(
                        header = getString(R.string.aadhaar_server_down_header),
                        footer = getString(R.string.aadhaar_server_down_footer),
                        useCase = OKycBottomSheetCases.isLoadingError,
                    ),
                )
                bottomSheet.show(childFragmentManager, null)
            }

            "null", "\"\"", "\"null\"" -> {
                // Ignore empty or null values without stopping the timer
            }

            else -> {
                // Any unrecognised message is treated as a server failure, with submit disabled
                // and the error sheet shown.
                timer.cancel()
                updateSubmitButton(false, true)
                val bottomSheet = GenericBottomSheetFragment.newInstance(
                    BottomSheetData(
                        header = getString(R.string.aadhaar_server_down_header),
                        footer = getString(R.string.aadhaar_server_down_footer),
                        useCase = OKycBottomSheetCases.isLoadingError,
                    ),
                )
                bottomSheet.show(childFragmentManager, null)
            }
        }
    }


    /**
     * isLoading goes to the view model for the layout to observe; the colours are set only while a
     * context is attached.
     */
    private fun updateSubmitButton(isEnabled: Boolean, isLoading: Boolean) {
        viewModel.setLoading(isLoading)
        binding.apply {
            if (isEnabled) {
                submitButton.isEnabled = true
                context?.let {
                    submitButton.setTextColor(it.getContextColor(R.color.enabled_text_color))
                    contentLayout.setBackgroundColor(it.getContextColor(R.color.enabled_background_color))
                }
            } else {
                submitButton.isEnabled = false
                context?.let {
                    submitButton.setTextColor(it.getContextColor(R.color.disabled_text_color))
                    contentLayout.setBackgroundColor(it.getContextColor(R.color.disabled_background_color))
                }
            }
        }
    }

    private fun showToast(msg: String) {
        context?.let {
            it.showCustomToast(msg)
        }
    }
}
