/*
 * Hosts the React Native payments screen and feeds it the launch data carried in the intent
 * extras. onCreate applies an optional theme, sets the OkHttp client factory, marks the window
 * secure outside debug builds, copies the extras into intentBundle and only then starts the React
 * root view, because every getter reads intentBundle. buildLaunchOptions turns the transaction
 * request, headers and analytics maps into nested bundles next to flat string and boolean props,
 * and publishLaunchOptions reports only the flat props to analytics. Lifecycle callbacks are
 * forwarded to reactInstanceManager, back presses go first to the DortarixHolder wrapper, and
 * activity results are routed by request code.
 */
package com.lorvinor.paymentsreact.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Promise
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.network.OkHttpClientProvider
import com.ixtatix.progressdialog.ProgressDialogHelper
import com.lorvinor.customer.app.OLog
import com.lorvinor.payments_react_sdk.PaymentsSdkStringIds
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.appcontract.request.PaymentSdkRequestData
import com.lorvinor.paymentsreact.card.dortarix.DortarixHolder
import com.lorvinor.paymentsreact.events.PaymentLaunchAnalytics
import com.lorvinor.paymentsreact.extension.isDebug
import com.lorvinor.paymentsreact.extension.logCardDebug
import com.lorvinor.paymentsreact.network.SslHttpClient
import `in`.dortarix.hypersdkreact.HyperSdkReactModule
import java.util.Locale

open class PaymentReactActivity : ReactActivity() {
    companion object {
        private val TAG = "===>" + PaymentReactActivity::class.java.name
    }

    /**
     * Assigned only in launchReactApp during onCreate, so onDestroy's unmount needs onCreate to
     * have got that far.
     */
    private lateinit var mReactRootView: ReactRootView
    private var progressDialog: ProgressDialogHelper? = null

    /**
     * Kotlin throws UninitializedPropertyAccessException if any getter below runs before
     * loadIntentBundle has assigned this.
     */
    private lateinit var intentBundle: Bundle
    /**
     * Resolved with whether the returned result was RESULT_OK when request code 777 comes back,
     * and left unresolved for any other code.
     */
    private var pendingPromise: Promise? = null

    /**
     * Only ever adds FLAG_SECURE; passing false leaves the current window flags as they are rather
     * than clearing them.
     */
    private fun setSecureFlag(isBlocked: Boolean) {
        if (isBlocked) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun getAnalyticsMap(): HashMap<String, String>? {
        // The safe cast yields null when the key is missing or holds something other than a
        // HashMap; toBundle later turns that null into an empty bundle.
        return (intentBundle.getSerializable("ANALYTICS") as? HashMap<String, String>)
    }

    private fun getDisclaimerPopup(): String? {
        return intentBundle.getString("DISCLAIMER_POPUP")
    }

    private fun getHeaders(): HashMap<String, String>? {
        return (intentBundle.getSerializable("HEADERS") as? HashMap<String, String>)
    }

    private fun getLaunchAction(): String? {
        return intentBundle.getString("LAUNCH_ACTION")
    }

    private fun getLaunchContext(): String? {
        return intentBundle.getString("CONTEXT")
    }

    private fun getTransactionRequest(): PaymentSdkRequestData? {
        return intentBundle.getParcelable(
            "TRANSACTION_REQUEST"
        )
    }

    private fun loadIntentBundle() {
        // Falls back to an empty Bundle when the intent has no extras, so each getter returns null
        // instead of failing.
        intentBundle = intent.extras ?: Bundle()
    }

    private fun enableSslPinning(sslPinningEnabled: Boolean) {
        val isSslPinningEnabled = sslPinningEnabled
        if (isSslPinningEnabled) {
            // The factory is set on the process-wide OkHttpClientProvider, so React networking
            // clients built after this use SslHttpClient; false leaves the existing factory in
            // place.
            OkHttpClientProvider.setOkHttpClientFactory(
                SslHttpClient()
            )
        }
    }

    private fun initProgressDialog() {
        progressDialog = ProgressDialogHelper(this)
    }

    private fun launchReactApp() {
        // Started with the same component name that getMainComponentName returns, with props from
        // a fresh buildLaunchOptions call.
        mReactRootView = ReactRootView(this)
        mReactRootView.startReactApplication(
            reactInstanceManager, "OlaPaymentsReact", buildLaunchOptions()
        )

        // Each buildLaunchOptions call rebuilds the bundle from intentBundle, so this sees the
        // same values as the root view.
        publishLaunchOptions(buildLaunchOptions())

        // Only the option keys are logged; the values carry payment details and headers
        logCardDebug("launch Options: ${buildLaunchOptions().keySet()} c-> ${getLaunchContext()}")
    }

    private fun applyTheme(bundle: Bundle?) {
        bundle?.getString("THEME")?.let {
            // Uppercasing makes "white" and "White" match too; any other value or a missing THEME
            // key keeps the manifest theme. The caller passes intent.extras because intentBundle
            // is not loaded yet.
            when (it.uppercase(Locale.getDefault())) {
                "WHITE" -> {
                    setTheme(PaymentsSdkStringIds.labelString)
                }
            }
        }
    }

    /**
     * Only non-null fields are written, so absent values are missing keys on the JS side, not
     * nulls. enableDortarix is always written.
     */
    private fun buildPaymentBundle(requestData: PaymentSdkRequestData?): Bundle {
        // For example, a request with only bookingId and amount set gives baseurl, cppBaseUrl,
        // bookingId, amount and enableDortarix.
        val payment = Bundle()
        requestData?.let {
            payment.putString("baseurl", it.requestUrl)
            payment.putString("cppBaseUrl", "https://pay.example/")
            it.bookingId?.let { arg -> payment.putString("bookingId", arg) }
            it.carCategory?.let { arg -> payment.putString("carCategory", arg) }
            it.instrumentType?.let { arg -> payment.putString("instrumentType", arg) }
            it.instrumentId?.let { arg -> payment.putString("instrumentId", arg) }
            it.authId?.let { arg -> payment.putString("authId", arg) }
            it.userId?.let { arg -> payment.putString("userId", arg) }
            it.merchantId?.let { arg -> payment.putString("merchantId", arg) }
            it.currencyCode?.let { arg -> payment.putString("currencyCode", arg) }
            it.paymentBreakup?.let { arg -> payment.putString("paymentBreakup", arg) }
            it.paymentPayload?.let { arg -> payment.putString("paymentPayload", arg) }
            it.feedbackResponse?.let { arg -> payment.putString("feedbackResponse", arg) }
            it.cardAttributes?.let { arg -> payment.putString("cardAttributes", arg) }
            it.attributes?.let { arg -> payment.putString("attributes", arg) }
            it.cvv?.let { arg -> payment.putString("cvv", arg) }
            it.amount?.let { arg -> payment.putString("amount", arg) }
            payment.putBoolean("enableDortarix", it.isDortarixEnabled)
            it.mobileNumber?.let { arg -> payment.putString("mobileNumber", arg) }
            it.walletBalance?.let { arg -> payment.putString("walletBalance", arg) }
            it.rechargeTimerConfig?.let { arg -> payment.putString("rechargeTimerConfig", arg) }
            it.insufficientHeader?.let { arg -> payment.putString("insufficientHeader", arg) }
            it.rideAmount?.let { arg -> payment.putString("rideAmount", arg) }
            // The getter returns a nullable Boolean, so JS can tell a missing key from an explicit
            // false.
            it.getCardTokenisationEnabled()?.let { arg ->
                payment.putBoolean(
                    "cardTokenizationEnabled",
                    arg
                )
            }
            it.unSupportedCardList?.let { arg ->
                payment.putStringArrayList("unSupportedCardList", arg)
            }
        }
        return payment
    }

    override fun getMainComponentName(): String {
        return "OlaPaymentsReact"
    }

    protected fun buildLaunchOptions(): Bundle {
        val initialProps = Bundle()

        val requestData = getTransactionRequest()
        // payment_info is null when the extras hold no TRANSACTION_REQUEST, and a nested bundle
        // otherwise.
        initialProps.putBundle(
            "payment_info",
            if (requestData != null) buildPaymentBundle(requestData) else null
        )

        // toBundle maps a null map to an empty bundle, so headers and analytics_info are always
        // present, unlike payment_info.
        initialProps.putBundle(
            "headers",
            getHeaders().toBundle()
        )

        initialProps.putBundle(
            "analytics_info",
            getAnalyticsMap().toBundle()
        )

        // RELEASE_BUILD is the inverse of isDebug, so a debug build sends false.
        initialProps.putBoolean("RELEASE_BUILD", !isDebug())
        // These three may be null when the matching extra is absent, and the key is still written.
        initialProps.putString("LAUNCH_ACTION", getLaunchAction())
        initialProps.putString("CONTEXT", getLaunchContext())
        initialProps.putString("disclaimer_popup", getDisclaimerPopup())
        return initialProps
    }

    /**
     * The three nested bundles are left out, and each other value is stringified by the template:
     * a missing CONTEXT is reported as "null" and RELEASE_BUILD as "true" or "false".
     */
    fun publishLaunchOptions(launchOptions: Bundle) {
        val params: HashMap<String, String> = HashMap()
        for (key in launchOptions.keySet()) {
            if (key != "headers" && key != "analytics_info" && key != "payment_info") {
                params[key] = "${launchOptions[key]}"
            }
        }
        PaymentLaunchAnalytics.reportLaunchData(params)
    }

    /**
     * Returns the instance of the [ReactActivityDelegate], built with [DefaultReactActivityDelegate]
     * so that Fabric can be switched on with a single flag.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        // fabricEnabled is read once, when the delegate is created.
        return DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled
        )
    }

    /**
     * A member extension, usable only inside this activity. Every entry is copied as a string, and
     * a null receiver gives an empty Bundle.
     */
    fun HashMap<String, String>?.toBundle(): Bundle {
        val bundle = Bundle()
        this?.forEach {
            bundle.putString(it.key, it.value)
        }
        return bundle
    }

    /**
     * Called by React when the JS side does not handle a back press; it finishes this activity.
     */
    override fun invokeDefaultOnBackPressed() {
        Log.e("Card_Debug", "invokeDefault super press")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logCardDebug("onActivityResult() : $requestCode, $resultCode, $data")
        // The superclass sees the result first, and both checks below run on their own, so a code
        // matching both is handled twice.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 777) {
            if (pendingPromise != null) {
                pendingPromise!!.resolve(resultCode == RESULT_OK)
            }
        }
        if (HyperSdkReactModule.getIntentRequestCodes().contains(requestCode)) {
            logCardDebug("onActivityResult() : could be handled by Hyper SDK module")
            HyperSdkReactModule.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // React handles back unless the Dortarix wrapper consumes it
        val wrapper = DortarixHolder.wrapper
        // The Dortarix wrapper gets first refusal. React handles back when there is no wrapper or it
        // returns false.
        if (wrapper == null || !wrapper.onBackPressed()) {
            Log.e("Card_Debug", "back handled by react")
            reactInstanceManager.onBackPressed()
        } else {
            Log.e("Card_Debug", "back handled by dortarix")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        applyTheme(intent.extras)
        // Passing null keeps the superclass from restoring saved state, and the screen is rebuilt
        // from the intent extras; savedInstanceState is only used for the log below.
        super.onCreate(null)
        if (savedInstanceState != null) {
            OLog.j(Throwable(), "PaymentReactActivity Bundle NonNull || Possible config change")
        }
        // SSL pinning stays on when the SDK gives no configuration
        PaymentReactSdk.getBuildDependency()?.let {
            // When no build dependency is set, pinning is switched on. This runs before
            // launchReactApp so the client factory is set before the React app starts.
            enableSslPinning(it.isReady())
        } ?: enableSslPinning(true)
        // The secure flag is set in every non-debug build.
        setSecureFlag(!isDebug())
        loadIntentBundle()
        initProgressDialog()
        // Needs loadIntentBundle above, since the launch options read intentBundle.
        launchReactApp()
        // The root view becomes the content only after its React application has been started.
        setContentView(mReactRootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host is told it is destroyed before the root view is unmounted.
        reactInstanceManager.onHostDestroy(this)
        mReactRootView.unmountReactApplication()
        // Drops the only reference to the helper created in initProgressDialog.
        progressDialog = null
    }

    override fun onPause() {
        super.onPause()
        // Keeps the React host's pause state in step with this activity.
        reactInstanceManager.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        // This activity is passed both as the host and as the default back-button handler, which
        // leads to invokeDefaultOnBackPressed.
        reactInstanceManager.onHostResume(this, this)
    }
}
