package com.lorvinor.customer.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.CursorIndexOutOfBoundsException
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.GeolocationPrompt
import com.lorvinor.customer.model.ConnectivityChangedEvent
import com.lorvinor.customer.permission.CallPermissionManager
import com.lorvinor.customer.permission.ContactsPermissionManager
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.ui.utils.SelfServeHelper
import com.lorvinor.customer.ui.utils.JsBridge
import com.lorvinor.customer.ui.utils.JsCallback
import com.lorvinor.customer.utils.DeepLinkHandler
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.firebase.api.FirebaseApi
import com.lorvinor.paymentsreact.extension.logIfDebug
import com.lorvinor.paymentsreact.extension.logLazy
import de.greenrobot.event.EventBus
import java.io.UnsupportedEncodingException
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.regex.Matcher
import java.util.regex.Pattern
import yoda.analytics.Analytics
import yoda.extensions.CoroutineExtensions
import yoda.extensions.getContactNumber
import yoda.extensions.isSameAs
import yoda.extensions.sPrint
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.discovery.analytics.PwaAnalytics
import yoda.rearch.models.Insets
import yoda.utils.DownloadHandler
import yoda.utils.JsBridge as YodaJsBridge
import yoda.utils.ObjectsUtils
import yoda.web.UpiIntentWebValidation

/**
 * Open so subclasses can override onPageLoaded and reuse SelfServeWebViewClient. It implements
 * JsCallback so JsBridge can deliver page actions, and BackPressListener so a back press walks the
 * page history first; onBackPressed consumes every back press.
 */
open class SelfServeFragment : BaseFragment(), JsCallback, BackPressListener {

    /**
     * Everything here is static, so a second instance of this fragment overwrites the values the
     * first one set, and the nested client and the accessors below read whatever was written last.
     */
    companion object {
        /**
         * The WebView media request that is waiting for a runtime permission result;
         * onPermissionRequest sets it, and the video or audio launcher later grants or denies it.
         */
        private var permissionRequest: PermissionRequest? = null

        /**
         * The main WebView. The WebViewClient, the chrome client, onEvent and the JS reply helpers
         * all reach the page through this shared handle.
         */
        @JvmStatic
        protected var webView: WebView? = null
        /**
         * Made visible in onPageStarted and hidden again in onPageFinished.
         */
        private var progressBar: ProgressBar? = null
        /**
         * Form body posted to pageUrl. When it is empty, loadWebContent does a plain loadUrl
         * instead of a POST.
         */
        protected var postParams: String? = null

        @JvmStatic
        protected var pageUrl: String? = null
        /**
         * Holds the whole tel: URL, prefix included, while the call permission is requested; the
         * launcher callback dials it on grant and then clears it.
         */
        private var pendingPhoneNumber: String? = null
        var source: String? = null
        /**
         * Compared with creditSource: in credit mode shouldOverrideUrlLoading keeps all navigation
         * inside the WebView, and onCreateWindow opens pop-ups.
         */
        var type: String? = null
        /**
         * Appended after an ampersand to postParams, but only when both are non-empty.
         */
        private var deeplinkParams: String? = null
        /**
         * Failure layout. Once it has been inflated, visibility changes made through the stub
         * apply to the inflated layout.
         */
        private var errorStub: ViewStub? = null
        /**
         * When true, onPageFinished flushes cookies to persistent storage after every page load.
         */
        private var cookieSync: Boolean = false
        /**
         * When true, shouldShowFailureView returns false, so connectivity events and main-frame
         * errors leave the error layout alone. onCreateView also pre-inflates that layout with a
         * server-error text.
         */
        private var stopShowFailureView: Boolean = false

        val TAG: String = SelfServeFragment::class.java.simpleName

        // Entry points for the bridge actions and callbacks (WebBridgeAction and the permission,
        // intent and payment callbacks), which live outside this class.
        @JvmStatic
        internal fun getWebViewCompanion(): WebView? = webView

        @JvmStatic
        internal fun getPendingPermissionRequest(): PermissionRequest? = permissionRequest

        @JvmStatic
        internal fun getDataScheme(): String = dataScheme

        @JvmStatic
        internal fun getFileChooserRequestCode(): Int = FILE_CHOOSER_REQUEST_CODE

        /**
         * Returns the fragment's lazily created TurboPaymentBridge, not a logging object.
         */
        internal fun getLogger(fragment: SelfServeFragment): TurboPaymentBridge = fragment.turboPaymentBridge

        /**
         * Builds a new map on each call, so callers may add entries without affecting each other.
         */
        internal fun getSuccessParamsFrom(fragment: SelfServeFragment): HashMap<String, String> = fragment.getSuccessParams()

        /**
         * These wrappers expose private fragment methods to helpers outside the class, and each
         * one simply delegates.
         */
        internal fun invokePermissionHelper(fragment: SelfServeFragment) = fragment.requestContacts()

        internal fun logBranchFailureFrom(fragment: SelfServeFragment, json: String, reason: String) =
            fragment.logBranchEventFailed(json, reason)

        internal fun requestCallPermissionFrom(fragment: SelfServeFragment, phoneNumber: String) =
            fragment.callNumberWith(phoneNumber)

        /**
         * A null email id becomes empty, which sendEmailTo answers with a toast instead of an
         * intent.
         */
        internal fun sendEmailTo(fragment: SelfServeFragment, emailId: String?) = fragment.sendEmailTo(emailId ?: "")

        internal fun sendTokenToWebFrom(fragment: SelfServeFragment, token: String) = fragment.sendTokenToWeb(token)

        /**
         * A null payload becomes empty and shows the shared-text-empty toast.
         */
        internal fun shareTextFrom(fragment: SelfServeFragment, data: String?) = fragment.shareTextFrom(data ?: "")
        /**
         * Request codes matched in onActivityResult. The file chooser code is also passed to
         * FileChooserHandler when a chooser opens.
         */
        private const val FILE_CHOOSER_REQUEST_CODE = 111
        private const val BYTE_DATA_REQUEST_CODE = 112
        private const val UPI_INTENT_REQUEST_CODE = 2001
        private const val animationKey = "is_animation"
        /**
         * Bundle keys read by readArguments; onCreateView also reads the failure-view key.
         */
        private const val urlKey = "url"
        private const val paramsKey = "params"
        private const val cookieSyncKey = "cookie_sync"
        private const val stopFailureViewKey = "stop_show_failure_view"
        private const val typeKey = "type"
        /**
         * Name under which JsBridge is exposed to page scripts.
         */
        private const val jsBridgeName = "OlaJSNativeBridge"
        private const val javascriptPrefix = "javascript:"
        private const val mailtoPrefix = "mailto:"
        private const val telPrefix = "tel:"
        private const val intentPrefix = "intent://"
        /**
         * Lazily captures the value of the S.browser_fallback_url extra up to the next semicolon.
         * For example, "...;S.browser_fallback_url=a%3Db;end" captures "a%3Db", which is
         * URL-decoded to "a=b" before it is loaded.
         */
        private const val BROWSER_FALLBACK_REGEX = "S\\.browser_fallback_url=(.*?);"
        /**
         * The back:* markers are matched with contains, so they act anywhere in a URL, including
         * inside query values.
         */
        private const val backSelfServe = "back:selfServe"
        private const val externalPrefix = "external-"
        private const val backReload = "back:reload"
        private const val backTransport = "back:transport"
        /**
         * Matched with endsWith, so a URL with a query after .pdf is not treated as a PDF.
         */
        private const val pdfSuffix = ".pdf"
        private const val dataScheme = "data"
        const val creditSource = "credit"
        /**
         * Source label attached to every PWA load analytics event from the client.
         */
        var loadSource = ""
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // The callback is cleared even when no file was chosen, so the next chooser request
            // starts fresh.
            fileChooserCallback?.onFileChooserResult(resultCode, data)
            fileChooserCallback = null
        } else if (data != null && requestCode == BYTE_DATA_REQUEST_CODE) {
            // The data is sent as a form body of the form "app_data=<value>" and posted to the
            // ofs_url extra, only when that extra is present.
            val byteData: String = "app_data=${data.getStringExtra("byteData")}"
            val ofsUrl = data.getStringExtra("ofs_url")
            try {
                if (ObjectsUtils.isNotEmpty(byteData) && ofsUrl != null) {
                    webView?.postUrl(ofsUrl, byteData.toByteArray(charset("UTF-8")))
                }
            } catch (e: UnsupportedEncodingException) {
                OLog.e(e.message)
            }
        } else if (requestCode == 110) {
            var isSuccess = false
            var errorMessage: String
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (ObjectsUtils.isNotNull(data)) {
                        // If the fragment is detached, the number is null, and the page receives
                        // an empty string while the result is still counted as success.
                        val phoneNumber = context?.let { context -> data?.data.getContactNumber(context) }
                        YodaJsBridge.sendToWeb(
                            webView,
                            "choose_contact",
                            "nativeToWeb",
                            StringUtils.valueOrEmpty(phoneNumber)
                        )
                        errorMessage = ""
                        isSuccess = true
                    } else {
                        errorMessage = "Intent is null"
                    }
                } catch (e: SecurityException) {
                    // Both failures reading the contact become error reasons in the analytics
                    // event instead of propagating.
                    errorMessage = "Exception ${e.message}"
                } catch (e: CursorIndexOutOfBoundsException) {
                    errorMessage = "Exception ${e.message}"
                }
            } else {
                errorMessage = "Activity Result $resultCode"
            }
            val additionalParams = HashMap<String, String>()
            additionalParams["success"] = StringUtils.valueOrNA(isSuccess)
            additionalParams["error_reason"] = StringUtils.valueOrNA(errorMessage)
            additionalParams["is_fragment"] = "true"
            Analytics.trackEvent("contact_shared_to_web", additionalParams)
        } else if (requestCode == UPI_INTENT_REQUEST_CODE) {
            logIfDebug(TAG, "intent: $data Result code: $resultCode")
            val additionalParams = HashMap<String, String>()
            additionalParams["success"] = resultCode.toString()
            additionalParams["is_fragment"] = "true"
            Analytics.trackEvent("upi_intent_web_callback", additionalParams)
            "Callback from UPI Apps".sPrint()
        }
    }

    /**
     * Remote-config key whose JSON value describes which URLs count as UPI intents.
     */
    private val upiIntentRegexKey = "web_razorpay_upi_intent_url_regex"
    /**
     * Reads and parses the config on every call. Any parsing exception yields null, which disables
     * UPI handling for that URL.
     */
    private fun getUpiIntentConfig(): UpiIntentWebValidation? {
        val upiIntentJson = FirebaseApi.getRemoteConfig().getValue(upiIntentRegexKey).asString()
        return try {
            logIfDebug(TAG, "upiIntentJson $upiIntentJson")
            Gson().fromJson<UpiIntentWebValidation>(
                upiIntentJson,
                UpiIntentWebValidation::class.java
            )
        } catch (e: Exception) {
            logIfDebug(TAG, "Exception $e")
            null
        }
    }
    /**
     * Called for each navigation that reaches the UPI step, so each such URL fetches the config
     * and sends one upi_intent_web_valid event. The event holds the URL, the parsed config and the
     * decision.
     */
    private fun shouldHandleUpiIntent(url: String): Boolean {
        val additionalParmas = HashMap<String,String>()
        additionalParmas["URL"] = url
        val upiIntentConfig = getUpiIntentConfig()
        val isUpiIntentEnabled: Boolean
        if (upiIntentConfig != null) {
            isUpiIntentEnabled = upiIntentConfig.matches(url)
            additionalParmas["response"] = upiIntentConfig.toString()
        } else {
            isUpiIntentEnabled = false
        }
        additionalParmas["Result"] =  isUpiIntentEnabled.toString()
        additionalParmas["is_fragment"] = "true"

        Analytics.trackEvent(
            "upi_intent_web_valid",
            additionalParmas
        )
        return isUpiIntentEnabled
    }

    /**
     * Lazy because requireActivity throws until the fragment is attached.
     */
    private val permissionHelper: ContactsPermissionManager by lazy {
        ContactsPermissionManager(
            requireActivity(),
            requireActivity().activityResultRegistry
        )
    }
    private val downloadListener: DownloadHandler by lazy { DownloadHandler(this) }
    private val actionHandler: SelfServeActionHandler by lazy { SelfServeActionHandler() }
    private val turboPaymentBridge: TurboPaymentBridge by lazy { PwaBridgeProvider() }
    private val locationPermissions: Array<String> by lazy { PermissionController.LOCATION_PERMISSIONS }
    /**
     * onPermissionRequest compares against this exact array instance to pick the video launcher,
     * so it must not be replaced by an equal copy.
     */
    private val cameraAudioPermissions =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    private val audioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    private var rootView: View? = null
    private var rootLayout: FrameLayout? = null
    /**
     * Kept as one instance so removeLayoutListener can detach the same object that onViewCreated
     * attached.
     */
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onKeyboardLayoutChanged() }
    /**
     * Last known keyboard state. Only changes between states call onKeyboardToggled, so repeated
     * layout passes do not re-toggle the navigation bar.
     */
    private var keyboardOpened: Boolean = false
    private var viewModel: MainActivityViewModel? = null

    /**
     * Besides showing the bar, it sets the bottom margin to the bar's height so page content is
     * not hidden under it. The host must be a NewMainActivity for the cast to succeed.
     */
    private fun showBottomNavBar() {
        if (activity != null) {
            (activity as NewMainActivity?)?.showBottomNavigation()
            view?.run {
                val layoutParams = this.layoutParams
                if (layoutParams is FrameLayout.LayoutParams) {
                    layoutParams.bottomMargin = (activity as NewMainActivity).getBottomNavHeight();
                    this.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * A zero margin lets the WebView use the space the bar left while the keyboard is up.
     */
    private fun hideBottomNavBar() {
        logIfDebug("log_tag", "SelfServeFragment: hideBottomNavBar")
        if (activity != null) {
            (activity as NewMainActivity?)?.hideBottomNavigation()
            view?.run {
                val layoutParams = this.layoutParams
                if (layoutParams is FrameLayout.LayoutParams) {
                    layoutParams.bottomMargin = 0;
                    this.layoutParams = layoutParams
                }
            }
        }
    }

    private fun onKeyboardToggled(isOpened: Boolean) {
        if (isOpened) {
            hideBottomNavBar()
        } else {
            showBottomNavBar()
        }
    }

    /**
     * Applies only the top inset as padding; the bottom is handled by the navigation-bar margin
     * instead.
     */
    private fun setPaddingFromInsets(insets: Insets) {
        view?.setPadding(0, insets.top, 0, 0)
        val layoutParams = view?.layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.bottomMargin = (activity as NewMainActivity).getBottomNavHeight();
            view?.layoutParams = layoutParams
            view?.requestLayout()
        }
    }

    private fun removeLayoutListener() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
    }

    /**
     * The keyboard counts as open when the part hidden below the visible frame is more than 15% of
     * the root height. For example, with a root of 2000 px and a visible bottom of 1200, 800 >
     * 300, so it is open; with a bottom of 1900, 100 ≤ 300, so it is closed.
     */
    private fun onKeyboardLayoutChanged() {
        val rect = Rect()
        rootLayout?.getWindowVisibleDisplayFrame(rect)
        val visibleHeight = rect.bottom
        val screenHeight: Int? = (rootLayout?.rootView?.height)
        screenHeight?.let {
            val keypadHeight = it - visibleHeight
            if (keypadHeight > it * 0.15) {
                if (!keyboardOpened) {
                    keyboardOpened = true
                    onKeyboardToggled(true)
                }
            } else if (keyboardOpened) {
                keyboardOpened = false
                onKeyboardToggled(false)
            }
        }
    }

    /**
     * EventBus subscriber, active only between onStart and onStop. If the failure view is allowed,
     * reconnecting reloads the page and disconnecting shows the error layout; the WebView is told
     * the network state in every case.
     */
    fun onEvent(connectivityChangedEvent: ConnectivityChangedEvent) {
        if (shouldShowFailureView()) {
            if (connectivityChangedEvent.isConnected) {
                loadWebContent()
            } else {
                errorStub?.visibility = View.VISIBLE
            }
        }
        webView?.setNetworkAvailable(connectivityChangedEvent.isConnected)
    }

    /**
     * In the tel flow the whole tel: URL is passed through unchanged.
     */
    private fun dialPhoneNumber(phoneNumber: String?) {
        phoneNumber?.let { PermissionController.launchPhoneNumberInDialPad(context, it) }
    }

    val callPermissions: Array<String> = PermissionController.CALL_PERMISSIONS
    private var callPermissionHelper: CallPermissionManager? = null

    /**
     * Creates the call manager once, on first use, and reuses it for later calls.
     */
    private fun callNumberWith(phoneNumber: String) {
        callPermissionHelper = callPermissionHelper ?: CallPermissionManager(
            requireActivity(), requireActivity().activityResultRegistry
        )
        callPermissionHelper?.callNumber(phoneNumber)
    }

    private fun requestContacts() {
        permissionHelper.requestContacts()
    }

    /**
     * A non-empty id opens a mailto: chooser. Having no mail app is only logged; an empty id shows
     * a toast.
     */
    private fun sendEmailTo(emailId: String) {
        if (ObjectsUtils.isNotEmpty(emailId)) {
            val emailIntent = Intent(
                Intent.ACTION_SENDTO, Uri.parse(mailtoPrefix + emailId)
            )
            try {
                startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                logIfDebug(TAG, "No app for mailto: ${e.message}")
            }
        } else {
            Toast.makeText(context, R.string.email_is_empty, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends plain text through the system chooser with no title. Empty text shows a toast instead.
     */
    private fun shareTextFrom(data: String) {
        if (ObjectsUtils.isNotEmpty(data)) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, data)
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        } else {
            Toast.makeText(context, R.string.shared_text_is_empty, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only ERROR_UNKNOWN counts as a network error here, and such errors never show the error
     * layout from onReceivedError.
     */
    private fun isNetworkError(errorResponse: WebResourceError): Boolean {
        return errorResponse.errorCode == WebViewClient.ERROR_UNKNOWN
    }

    /**
     * Grants the page location only if the app holds all location permissions. Passing false for
     * retain makes the WebView ask again next time.
     */
    private fun grantGeolocation(origin: String?, callback: GeolocationPermissions.Callback?) {
        val allLocationPermissions = PermissionController.checkAppAllLocationPermission()
        callback?.invoke(origin, allLocationPermissions, false)
    }

    private fun getSuccessParams(): HashMap<String, String> {
        return hashMapOf("success" to "true", "is_fragment" to "true")
    }

    /**
     * Sends JSON such as {"token":"abc"} to the page as a web_refresh_token action.
     */
    private fun sendTokenToWeb(token: String) {
        val tokenMap = hashMapOf("token" to token)
        val json = Gson().toJson(tokenMap)
        YodaJsBridge.sendToWeb(webView, "web_refresh_token", "nativeToWeb", json)
    }

    /**
     * Reports a failed branch event together with its payload and reason.
     */
    private fun logBranchEventFailed(json: String, exceptionReason: String) {
        val additionalParams = HashMap<String, String>()
        additionalParams["branch_event_payload"] = json
        additionalParams["reason"] = exceptionReason
        additionalParams["is_fragment"] = "true"
        Analytics.trackEvent("branch_event_failed", additionalParams)
    }

    /**
     * Built in a property initializer, so it is set up at construction, before the fragment is
     * created. On a grant it dials the pending tel: URL and clears it; on a denial the URL is
     * kept.
     */
    val callPermissionLauncher = PermissionController.requestPermissionsWithoutPrimer(
        callPermissions,
        this
    ) { _, isGranted ->
        if (isGranted) {
            dialPhoneNumber(pendingPhoneNumber)
            pendingPhoneNumber = null
        }
    }

    /**
     * Used by the main WebView and by every pop-up window. It reads the shared companion state
     * such as type, postParams and cookieSync, and reports page lifecycle back to the fragment.
     */
    open class SelfServeWebViewClient(private val fragment: SelfServeFragment) : WebViewClient() {

        /**
         * Opens the URL in a Custom Tab as a new task. It does nothing while the fragment has no
         * context.
         */
        private fun openCustomTab(url: String) {
            val context = fragment.context
            if (context != null) {
                val intentBuilder = CustomTabsIntent.Builder()
                intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.grey_medium))
                val customTabsIntent = intentBuilder.build()
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }
        }

        /**
         * Marks a load as started, so onBackPressed can report it as aborted if it never finishes.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
                PwaAnalytics.trackPwaLoadWithFragment(
                        loadSource, PwaAnalytics.PwaLoadStatus.PWA_LOAD_TRIGGERED, fragment.getCurrentUrl(url) , true
                )
            fragment.pageLoadTriggered = true
        }

        /**
         * The onPageLoaded hook runs before the success event is tracked and before pageLoaded is
         * set.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
            if (cookieSync) {
                CookieManager.getInstance().flush()
            }
            fragment.onPageLoaded()
            PwaAnalytics.trackPwaLoadWithFragment(
                    loadSource, PwaAnalytics.PwaLoadStatus.PWA_LOADED_SUCCESS_FULL, fragment.getCurrentUrl(url), true
            )
            fragment.pageLoaded = true
        }

        /**
         * A failure is tracked for every resource error, subresources included. The error layout
         * appears only for main-frame errors that are not ERROR_UNKNOWN, and only when the failure
         * view is allowed.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceError) {
            super.onReceivedError(view, request, errorResponse)
                PwaAnalytics.trackPwaLoadWithFragment(
                        loadSource, PwaAnalytics.PwaLoadStatus.PWA_LOAD_FAILED, "" , true
                )
            if (request.isForMainFrame && !fragment.isNetworkError(errorResponse) && fragment.shouldShowFailureView()) {
                errorStub?.visibility = View.VISIBLE
            }
        }

        override fun onReceivedHttpError(
            view: WebView, request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            // Unlike generic errors, HTTP errors are tracked only for the main frame and only when
            // the failure view is allowed.
            if (request.isForMainFrame && fragment.shouldShowFailureView()) {
                PwaAnalytics.trackPwaLoadWithFragment(
                        loadSource, PwaAnalytics.PwaLoadStatus.PWA_LOAD_FAILED, "" , true
                )
                errorStub?.visibility = View.VISIBLE
            }
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            logIfDebug(TAG, "shouldOverrideUrlLoading() : $url")
            if (creditSource.isSameAs(type)) {
                if (url.contains(backSelfServe)) {
                    fragment.onExitSelfServe()
                } else {
                    logIfDebug(
                        TAG, "Enforcing WebView for internal navigation as source is credit"
                    )
                    view.loadUrl(url)
                }
                return true
            } else if (url.contains(telPrefix)) {
                // Only stores the URL and starts the permission request; the launcher callback
                // does the dialing.
                pendingPhoneNumber = url
                PermissionController.requestPermissionsWithoutPrimerLaunch(fragment.callPermissions, fragment.callPermissionLauncher)
                return true
            } else {
                val activity = fragment.activity
                if (url.contains(backReload)) {
                    // Reopens the same page with the current postParams, with the boolean argument
                    // set to true.
                    SelfServeHelper.openSelfServeWithParams(activity, fragment.getSelfServePageUrl(), true, postParams)
                    return true
                } else if (url.contains(backSelfServe) || url.contains(backTransport)) {
                    fragment.onExitSelfServe()
                    return true
                } else if (url.contains(mailtoPrefix)) {
                    val emailIntent = Intent(
                        Intent.ACTION_SENDTO, Uri.parse(url)
                    )
                    try {
                        activity?.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        logIfDebug(TAG, "No app for mailto: ${e.message}")
                    }
                    return true
                } else if (url.endsWith(pdfSuffix)) {
                    val pdfIntent = Intent(Intent.ACTION_VIEW)
                    pdfIntent.setDataAndType(Uri.parse(url), "application/pdf")
                    if (activity != null && pdfIntent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(pdfIntent)
                    } else {
                        activity?.startActivity(
                                Intent(
                                        Intent.ACTION_VIEW, Uri.parse(url)
                                )
                        )
                    }
                    return true
                } else {
                    if (StringUtils.isDeepLinkWeb(url)) {
                        DeepLinkHandler.handleDeepLinkString(fragment.context, url)
                        return true
                    } else if (url.contains(intentPrefix)) {
                        try {
                            val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
                            if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
                                activity.startActivity(intent)
                                return true
                            } else {
                                val pattern: Pattern = Pattern.compile(BROWSER_FALLBACK_REGEX)
                                val matcher: Matcher = pattern.matcher(url)
                                if (matcher.find()) {
                                    val fallbackUrl = matcher.group(1)
                                    if (ObjectsUtils.isNotEmpty(fallbackUrl)) {
                                        val decodedUrl = URLDecoder.decode(fallbackUrl, "UTF-8")
                                        webView?.loadUrl(decodedUrl)
                                        return true
                                    }
                                }
                            }
                        } catch (e: URISyntaxException) {
                            OLog.logException(e, "URISyntaxException")
                        } catch (e: UnsupportedEncodingException) {
                            OLog.logException(e, "UnsupportedEncodingException")
                        }
                        return false
                    } else if (url.contains(externalPrefix)) {
                        // replace removes every "external-" in the URL, not just the first.
                        openCustomTab(url.replace(externalPrefix, ""))
                        return true
                    }else if (fragment.shouldHandleUpiIntent(url)){
                        val additionalParmas = HashMap<String,String>()
                        additionalParmas["URL"] = url
                        return try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            logIfDebug(TAG, "UPI Handler")
                            activity?.startActivityForResult(intent, UPI_INTENT_REQUEST_CODE)
                            true
                        } catch (e: ActivityNotFoundException) {
                            logIfDebug(TAG, "UPI Handler : App not found ${e.message}")
                            additionalParmas["error_reason"] = e.message?:""
                            additionalParmas["is_fragment"] = "true"
                            Analytics.trackEvent(
                                "upi_intent_web_trigger_failed",
                                additionalParmas
                            )
                            false
                        }
                    }
                }
            }
            // Any URL no branch claims is loaded normally by the WebView.
            return false
        }
    }

    /**
     * Read from enable_multi_window. It turns on the extra WebView settings, the beforeunload
     * suppression and the pop-up window support.
     */
    private var multiWindowEnabled: Boolean = false

    /**
     * All three launchers are lateinit, so the chrome client checks isInitialized before using the
     * location and media launchers.
     */
    private lateinit var locationPermissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * The most recent geolocation prompt; the location launcher answers it after the permission
     * result arrives.
     */
    private var geolocationRequest: GeolocationPrompt? = null

    private lateinit var videoPermissionLauncher: ActivityResultLauncher<Array<String>>

    private lateinit var audioPermissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * This flag and pageLoaded together let onBackPressed tell whether a started load was
     * abandoned; both reset when the page is exited.
     */
    private var pageLoadTriggered: Boolean = false
    private var pageLoaded: Boolean = false

    /**
     * Registering only while started means onEvent never runs while the fragment is stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        logIfDebug("log_tag", "onStop")
        EventBus.getDefault().unregister(this)
    }

    /**
     * Fills the shared view handles, optionally pre-inflates the error layout, then adds the JS
     * interface before readArguments loads the page. Objects added by addJavascriptInterface are
     * only visible to pages loaded afterwards.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProviders.of(requireActivity()).get(
            MainActivityViewModel::class.java
        )
        val view: View = inflater.inflate(
            R.layout.self_serve_web_view_fragment, container, false
        )
        rootView = view.rootView
        rootLayout = view.findViewById(R.id.root_layout)
        progressBar = view.findViewById(R.id.progressBarSelfServe)
        webView = view.findViewById(R.id.webViewSelfServe)
        errorStub = view.findViewById(R.id.stub_sad_error)
        // Read here, ahead of readArguments, because the error layout's text depends on it.
        arguments?.let { stopShowFailureView = it.getBoolean(stopFailureViewKey) }
        if (stopShowFailureView) {
            errorStub?.run {
                val layout = this.inflate()
                (layout.findViewById<View>(R.id.no_internet_error_text) as AppCompatTextView).text =
                    resources.getString(R.string.unable_to_connect_server)
            }
        }
        // Reassigns all three launchers, replacing the ones registered in onCreate.
        registerPermissionLaunchers()
        webView?.addJavascriptInterface(
            JsBridge(this), jsBridgeName
        )
        readArguments(arguments)

        return view
    }

    /**
     * Removes the keyboard listener, then clears the shared handles only if they still point at
     * this view's WebView, so another instance's handles stay intact. Its own WebView is detached
     * and destroyed regardless.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        logIfDebug("log_tag", "onDestroyView")
        removeLayoutListener()
        // The shared fields are cleared only while they still hold this fragment's views.
        val ownWebView = view?.findViewById<WebView>(R.id.webViewSelfServe)
        if (webView === ownWebView) {
            webView = null
            progressBar = null
            errorStub = null
        }
        (ownWebView?.parent as? ViewGroup)?.removeView(ownWebView)
        ownWebView?.destroy()
    }

    /**
     * Missing keys fall back to empty strings or false; note that the source key is "Source" with
     * a capital S. With no network the error layout is shown even when stopShowFailureView is set.
     */
    private fun readArguments(arguments: Bundle?) {
        val bundle = arguments
        if (bundle != null) {
            pageUrl = bundle.getString(urlKey, "")
            postParams = bundle.getString(paramsKey, "")
            cookieSync = bundle.getBoolean(cookieSyncKey)
            stopShowFailureView = bundle.getBoolean(stopFailureViewKey)
            source = bundle.getString("Source", "")
            type = bundle.getString(typeKey)
            deeplinkParams = bundle.getString("deeplink_params", "")
            multiWindowEnabled = bundle.getBoolean("enable_multi_window", false)
        }
        logLazy(TAG) {
            "enableMultiWindow ${multiWindowEnabled}"
        }
        if (StringUtils.isNetworkAvailable(activity?.applicationContext)) {
            loadWebContent()
        } else {
            errorStub?.visibility = View.VISIBLE
        }
    }

    private var fileChooserCallback: FileChooserHandler? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebContent() {
        errorStub?.visibility = View.GONE
        try {
            // For example, postParams "a=1" and deeplinkParams "b=2" produce the POST body
            // "a=1&b=2"; with only postParams set, the body is "a=1".
            if (ObjectsUtils.isNotEmpty(postParams) && ObjectsUtils.isNotEmpty(deeplinkParams)) {
                logIfDebug("webview", "URL ${pageUrl ?: ""} $postParams&$deeplinkParams")
                webView?.postUrl(
                    pageUrl ?: "", "${postParams!!}&$deeplinkParams".toByteArray(Charsets.UTF_8)
                )
            } else if (ObjectsUtils.isNotEmpty(postParams)) {
                logIfDebug("webview", "URL $pageUrl $postParams")
                webView?.postUrl(pageUrl ?: "", postParams!!.toByteArray(Charsets.UTF_8))
            } else {
                logIfDebug("webview", "URL $pageUrl ")
                webView?.loadUrl(pageUrl ?: "")
            }
            webView?.settings?.run {
                domStorageEnabled = true
                javaScriptEnabled = true
                setGeolocationEnabled(true)
                builtInZoomControls = true
                displayZoomControls = false
                mediaPlaybackRequiresUserGesture = false
                // These extra settings are applied only in multi-window mode: mixed content is
                // always allowed, the database is enabled and multiple windows are supported.
                if (multiWindowEnabled) {
                    logLazy(TAG) { "Multi window settings enabled" }
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    databaseEnabled = true
                    cacheMode = WebSettings.LOAD_DEFAULT
                    loadsImagesAutomatically = true
                    setSupportMultipleWindows(true)
                }
            }
            webView?.setDownloadListener(downloadListener)
            webView?.webViewClient = SelfServeWebViewClient(this)
            webView?.webChromeClient = object : WebChromeClient() {

                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // Stored so onActivityResult can deliver the chosen files and then clear the
                    // handler. The return value tells the WebView whether a chooser was actually
                    // shown.
                    fileChooserCallback = FileChooserHandler(filePathCallback)
                    return fileChooserCallback!!.openFileChooser {
                        FILE_CHOOSER_REQUEST_CODE
                    }
                }

                override fun onGeolocationPermissionsShowPrompt(
                    origin: String,
                    callback: GeolocationPermissions.Callback
                ) {
                    // The prompt is stored before the check so the launcher callback can answer it
                    // later. If the launcher is not yet initialized, the callback is never
                    // invoked.
                    geolocationRequest = GeolocationPrompt(origin, callback)
                    if (PermissionController.checkAppAllLocationPermission()) {
                        callback.invoke(origin, true, false)
                    } else if (::locationPermissionLauncher.isInitialized) {
                        locationPermissionLauncher.launch(locationPermissions)
                    }

                }

                // Protected media and any unrecognized resource are granted without a check; audio
                // and video capture are checked against runtime permissions. Video takes priority:
                // the audio branch only fills an empty slot, while the video branch overwrites it.
                // So a request for both, with neither permission held, asks for camera and
                // microphone together. If anything is missing, the whole request waits on that
                // launcher.
                override fun onPermissionRequest(request: PermissionRequest) {
                    val allowedPermission = mutableListOf<String>()
                    var missingPermissions: Array<String>? = null
                    request.resources.forEach { permission ->
                        when (permission) {
                            PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> {
                                allowedPermission.add(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)
                            }

                            PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                                val canRecordAudio = PermissionController.checkPermission(
                                    Manifest.permission.RECORD_AUDIO
                                )
                                if (canRecordAudio) {
                                    allowedPermission.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                                } else if (::audioPermissionLauncher.isInitialized) {
                                    if (missingPermissions == null) missingPermissions = audioPermissions
                                }
                            }

                            PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                                val canCameraAudio = PermissionController.checkPermission(
                                    Manifest.permission.CAMERA
                                )
                                if (canCameraAudio) {
                                    allowedPermission.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                                } else if (::videoPermissionLauncher.isInitialized) {
                                    missingPermissions = cameraAudioPermissions
                                }
                            }

                            else -> {
                                allowedPermission.add(permission)
                            }
                        }
                    }
                    val toRequest = missingPermissions
                    // With nothing missing, only the collected resources are granted at once.
                    if (toRequest == null) {
                        request.grant(allowedPermission.toTypedArray())
                    } else {
                        permissionRequest = request
                        if (toRequest === cameraAudioPermissions) {
                            videoPermissionLauncher.launch(toRequest)
                        } else {
                            audioPermissionLauncher.launch(toRequest)
                        }
                    }
                }

                // In multi-window mode the beforeunload prompt is cancelled and reported as
                // handled, so no dialog appears and the current page stays.
                override fun onJsBeforeUnload(
                      view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    return if(multiWindowEnabled) {
                        logLazy(TAG) { "onJsBeforeUnload: cancelling unload" }
                        result?.cancel()
                        true
                    }else {
                        logLazy(TAG) { "onJsBeforeUnload: multi window disabled" }
                        super.onJsBeforeUnload(view, url, message, result)
                    }
                }


                // Creates a pop-up only when multi-window mode is on and the type is credit. The
                // new WebView is added as the last child of the main WebView's parent, so it draws
                // on top. It is handed to the page through WebViewTransport, and sendToTarget
                // completes the request. Returning false tells the WebView no window was created.
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    logIfDebug("webview", "New tab requested!")
                    if (!multiWindowEnabled) {
                        logLazy(TAG) { "onCreateWindow: multi window disabled" }
                        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                    }

                    logLazy(TAG) { "onCreateWindow: multi window enabled" }

                    if (resultMsg == null) {
                        logIfDebug("webview", "Result message is null, cannot create new window")
                        return false
                    }

                    // New windows are only opened for the credit source
                    if (!creditSource.isSameAs(type)) {
                        return false
                    }

                    // The requesting WebView must be non-null here, or this throws.
                    val context = view?.context!!

                    val newWebView = WebView(context).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.setSupportMultipleWindows(true)

                        // The pop-up uses the same client, so its links get the same routing as
                        // the main page.
                        webViewClient = SelfServeWebViewClient(this@SelfServeFragment)

                        webChromeClient = object : WebChromeClient() {
                            // The pop-up removes itself from its parent and is destroyed when the
                            // page closes it.
                            override fun onCloseWindow(window: WebView) {
                                (window.parent as? ViewGroup)?.removeView(window)
                                window.destroy()
                            }
                        }
                    }
                    val parentViewGroup = webView?.parent as? ViewGroup
                    if (parentViewGroup != null) {
                        parentViewGroup.addView(newWebView)

                        logIfDebug("webview", "New WebView added to UI")

                        val transport = resultMsg.obj as WebView.WebViewTransport
                        transport.webView = newWebView

                        resultMsg.sendToTarget()

                        return true
                    }
                    logIfDebug("webview", "Parent ViewGroup is null, cannot add new WebView")

                    return false
                }

            }

        } catch (e: UnsupportedEncodingException) {
            OLog.e(e.message)
        }

    }

    fun shouldShowFailureView(): Boolean {
        return !stopShowFailureView
    }

    @Suppress("DEPRECATION")
    override fun onWebToNative(actionName: String?, callbackMethod: String?, jsonObject: String) {
        SelfServeActionHandler.log("action $actionName callbackMethod $callbackMethod jsonObject $jsonObject")
        if (actionName != null) {
            Analytics.trackEvent("web_to_native", hashMapOf("action_name" to actionName))
            CoroutineExtensions.runOnUiThread {
                actionHandler.handle(actionName, this, jsonObject)
            }
        }
    }

    /**
     * Runs after every finished page load; subclasses override it.
     */
    open fun onPageLoaded() {}

    /**
     * Closes the page through the host activity and tracks the finish using the URL without its
     * query. The close is skipped when the host is not a NewMainActivity, but tracking still runs.
     */
    fun onExitSelfServe() {
        (activity as? NewMainActivity)?.closeSelfServe()
        PwaAnalytics.trackSelfServeFinished(getCurrentUrl(webView?.url), true)
    }

    /**
     * Steps back through page history while it can. Otherwise it reports a load that started but
     * never finished as aborted, exits and resets both flags. The back-press event is tracked
     * after this, so its canGoBack reflects the state after navigating.
     */
    override fun onBackPressed(): Boolean {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            if (pageLoadTriggered && !pageLoaded) {
                PwaAnalytics.trackPwaLoadWithFragment(loadSource, PwaAnalytics.PwaLoadStatus.PWA_LOAD_ABORTED, getCurrentUrl(webView?.url), true)

            }
            onExitSelfServe()
            pageLoadTriggered = false
            pageLoaded = false
        }
        PwaAnalytics.trackDeviceBackPressed(getCurrentUrl(webView?.url), webView?.canGoBack() == true, true)
        return true
    }


    /**
     * Launchers are registered while the fragment is being created, before it starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerPermissionLaunchers()
    }

    /**
     * The location callback does not use the grant result: grantGeolocation re-checks the
     * permissions and answers the stored prompt either way. The video and audio callbacks either
     * grant every resource the pending request asked for or deny it.
     */
    private fun registerPermissionLaunchers() {
        locationPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                val allGranted = permissions.values.all { it }
                if (geolocationRequest?.origin != null && geolocationRequest?.callback != null) {
                    grantGeolocation(
                        geolocationRequest?.origin, geolocationRequest?.callback
                    )
                }
            }

        videoPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                if (result.values.all { it }) {
                    permissionRequest?.grant(permissionRequest?.resources)
                } else {
                    permissionRequest?.deny()
                }
            }

        audioPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                if (result.values.all { it }) {
                    permissionRequest?.grant(permissionRequest?.resources)
                } else {
                    permissionRequest?.deny()
                }
            }
    }

    /**
     * Re-shows the bottom bar, and keeps the soft keyboard visible if it was open before.
     */
    override fun onResume() {
        super.onResume()
        showBottomNavBar()
        logIfDebug("log_tag", "onResume , isKeyBoardOpened : $keyboardOpened")
        if (keyboardOpened) {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    /**
     * Applies the insets and starts watching layout changes to detect the keyboard.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.let {
            setPaddingFromInsets(insets)
            rootView?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardLayoutListener)
        }
    }

    fun getCurrentUrl(url: String?): String {
        return if (ObjectsUtils.isNotEmpty(url)) {
            val uri = Uri.parse(url)
            "${uri.scheme}://${uri.host}${uri.path}"
        } else {
            ""
        }
    }

    /**
     * Used by the back:reload branch to reopen the same page.
     */
    fun getSelfServePageUrl(): String? = pageUrl

}
