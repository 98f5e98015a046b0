/*
 * Runs the launch screen, which shows a themed splash image and then routes the user onward.
 * onCreate loads the image; every branch of loadSplashImage ends in moveToNextScreen, which posts
 * decideNextStep 300 ms later. If Play services are present, the location check runs through
 * NoGpsLocationController and its callbacks, or goes straight to handleLocationReady.
 * handleLocationReady uses network state and login state to choose between opening the main
 * activity, fetching config, or showing the no-network banner. SessionPreferences holds the shared
 * login, theme and location flags, and Branch deep-link metadata is read on each onStart.
 */
package com.lorvinor.customer.ui

import android.annotation.TargetApi
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.google.android.gms.common.GoogleApiAvailability
import com.lorvinor.connect.push.ConnectPushManager
import com.lorvinor.customer.R
import com.lorvinor.customer.analytics.AppLaunchAnalytics
import com.lorvinor.customer.analytics.BranchEventLogger
import yoda.analytics.FireBaseAnalytics
import com.lorvinor.customer.app.ConfigFetcher
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.app.Sherlock
import com.lorvinor.customer.databinding.SplashActivityBinding
import com.lorvinor.customer.model.ConnectivityChangedEvent
import com.lorvinor.customer.permission.GpsPrimerDialog
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.permission.PrimerDismissListener
import com.lorvinor.customer.utils.DeepLinkHandler
import com.lorvinor.customer.utils.FingerprintUtil
import com.lorvinor.customer.utils.StartupTracer
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.paymentsreact.extension.logIfDogfood
import io.branch.referral.util.ContentMetadata
import java.io.File
import yoda.analytics.Analytics
import yoda.extensions.CoroutineExtensions
import yoda.location.LocationAnalyticsHelper
import yoda.location.NoGpsLocationController
import yoda.login.LoginWelcomeScreen
import yoda.login.ReCaptchaManager
import yoda.nogps.FlowType
import yoda.nogps.NoGpsSession
import yoda.perf.AppStartupManager
import yoda.perf.DeviceInfoLite
import yoda.perf.SessionPreferences
import yoda.rearch.core.RearchUtils
import yoda.rearch.map.utils.cabmarkermanager.MapCabImageUtils
import yoda.utils.GoogleUtils
import yoda.utils.ObjectsUtils

class NewSplashActivity : BaseAppcompatActivity(), View.OnClickListener,
    NoGpsLocationController.NoGpsCallbacks, PrimerDismissListener {

    /**
     * Assigned in onCreate before loadSplashImage, which reads the theme from it, so any earlier
     * read would throw.
     */
    private lateinit var sessionInfoLite: SessionPreferences

    private var dataManager: DataManager? = null

    private var lastLocation: Location? = null

    private lateinit var splashBinding: SplashActivityBinding

    private val isGoogleAvailable: Boolean by lazy {
        GoogleUtils.isGooglePlayAvailable()
    }

    /**
     * Passes this activity as the callback target, so the NoGpsCallbacks overrides below receive
     * the location outcomes.
     */
    private val locationHelper: NoGpsLocationController? by lazy {
        NoGpsLocationController(this, this@NewSplashActivity)
    }

    /**
     * The lazy block captures dataManager on first access. In onCreate the first access comes
     * after dataManager is assigned; an earlier access would lock in null.
     */
    private val analyticsHelper: AppLaunchAnalytics? by lazy {
        AppLaunchAnalytics(dataManager)
    }

    /**
     * Stays null below Android 12 (S), so every use of it has to null-check.
     */
    private val splashScreen: SplashScreen? by lazy {
        if (StringUtils.isAtLeastS()) {
            installSplashScreen()
        } else {
            null
        }
    }

    private var keepSplash = true

    /**
     * Created during construction, so it is bound to the main looper. onDestroy removes its
     * pending runnable so decideNextStep cannot run after the activity is gone.
     */
    private val splashHandler = Handler()

    private val decideNextStepRunnable = Runnable { decideNextStep() }

    private fun handleDeepLinkMetadata(contentMetadata: ContentMetadata) {
        // Prefers "$android_url" and falls back to "$deeplink_path" only when the first key is
        // absent. A value that does not start with the cabapp launch scheme is prefixed with the
        // web launch base; for example "/ride?x=1" becomes base + "/ride?x=1".
        var deepLinkUrl = contentMetadata.customMetadata["\$android_url"] as String?

        if (deepLinkUrl != null && !deepLinkUrl.startsWith("cabapp://app/launch")) {
            deepLinkUrl = "https://rides.example/app/launch$deepLinkUrl"
        } else if (deepLinkUrl == null) {
            deepLinkUrl = contentMetadata.customMetadata["\$deeplink_path"] as String?
            if (deepLinkUrl != null && !deepLinkUrl.startsWith("cabapp://app/launch")) {
                deepLinkUrl = "https://rides.example/app/launch$deepLinkUrl"
            }
        }

        // The link is stored on the current booking only for logged-out users, presumably so it
        // can be replayed after login; it is still dispatched below in both cases.
        if (ObjectsUtils.isNotEmpty(deepLinkUrl) && !sessionInfoLite.isLoggedIn()) {
            dataManager?.getCurrentBooking()?.setStoreDeeplink(deepLinkUrl)
        }

        if (ObjectsUtils.isNotEmpty(deepLinkUrl)) {
            AppLaunchAnalytics.branchInitCallback("success", "", deepLinkUrl)
            DeepLinkHandler.handleDeepLinkString(baseContext, deepLinkUrl)
        } else {
            AppLaunchAnalytics.branchInitCallback("failure", "Deeplink url empty", "")
            OLog.debug("BranchSDK_Tester :  deepLink is empty")
        }
    }

    private fun onSessionReady() {
        requestLocationIfPermitted()
        dataManager?.session?.handleGcmRegistration()
    }

    /**
     * findViewById may return null if the layout lacks the view, hence the safe call.
     */
    private fun setNoNetworkVisibility(visibility: Int) {
        val noNetworkLayout = findViewById<LinearLayout>(R.id.view_no_network_state)
        noNetworkLayout?.visibility = visibility
    }

    private fun showNoNetworkMessage(text: String?) {
        // A null or empty text hides the banner. Any other text is shown in it, including the
        // location-settings message used by onSettingsDismissed.
        if (TextUtils.isEmpty(text)) {
            setNoNetworkVisibility(View.GONE)
        } else {
            val textView = findViewById<TextView>(R.id.no_internet_txt)
            textView?.text = text
            setNoNetworkVisibility(View.VISIBLE)
        }
    }

    private fun showPlayServicesError() {
        val errorFragment = PlayServicesErrorFragment()
        val args = Bundle()
        // Asks for the current availability code again, so the dialog reflects the actual status.
        // The fragment reads it back from the "dialog_error" argument.
        val errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        args.putInt("dialog_error", errorCode)
        errorFragment.arguments = args
        errorFragment.show(supportFragmentManager, "errordialog")
    }

    private fun requestLocationIfPermitted() {
        // Runs the settings check only when all four conditions hold: logged in, both permission
        // checks pass, and the no-GPS flow is DEFAULT. In every other case location is treated as
        // ready.
        if (sessionInfoLite.isLoggedIn() && PermissionController.checkAppAllLocationPermission()
            && PermissionController.hasAppMandatoryPermissions() && NoGpsSession.getFlowType() == FlowType.DEFAULT
        ) {
            locationHelper?.checkLocationSettings(true)
        } else {
            handleLocationReady()
        }
    }

    /**
     * Runs from the 300 ms delayed post in moveToNextScreen. Without Play services the splash is
     * released so the error dialog is visible, and that dialog's dismissal finishes the activity.
     */
    private fun decideNextStep() {
        if (isGoogleAvailable) {
            onSessionReady()
        } else {
            hideSplashScreen()
            showPlayServicesError()
        }
    }

    private fun checkFilesPathAndExit() {
        val path = filesDir.path
        // The app files path is checked for a "999" substring and for more than three dots; either
        // one ends the process.
        if (path.contains("999")) {
            exitProcess()
        } else if (countDotsInPath(path) > 3) {
            exitProcess()
        }
    }

    private fun dismissDialogByTag(tag: String) {
        val fragmentManager = supportFragmentManager
        // The cast assumes any fragment found under this tag is a DialogFragment.
        val dialogFragment = fragmentManager.findFragmentByTag(tag) as DialogFragment?
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss()
        }
    }

    private fun finishSplash() {
        // Clears the location-okay flag before finishing, so later readers of the preference see
        // location as not granted.
        sessionInfoLite.setLocationOkay(false)
        analyticsHelper?.trackLocationOff()
        finish()
    }

    private fun countDotsInPath(path: String): Int {
        val length = path.length
        var count = 0
        for (i in 0 until length) {
            // Stops scanning once the count passes 3, so the result never exceeds 4. That is
            // enough for the "> 3" test in checkFilesPathAndExit.
            if (count > 3) break
            if (path[i] == '.') {
                count++
            }
        }
        return count
    }

    private fun handleLocationReady() {
        // Reached either with location resolved or with location skipped, and also on each
        // connectivity event.
        sessionInfoLite.setLocationOkay(true)
        // Online and logged in: resets config-loaded and opens the main activity. Online guest:
        // fetches both configs and hides the banner. Offline and logged in: still navigates.
        // Offline guest: shows the no-internet banner. Every offline case is tracked.
        if (StringUtils.isNetworkAvailable(this@NewSplashActivity)) {
            if (sessionInfoLite.isLoggedIn()) {
                sessionInfoLite.setConfigLoaded(false)
                navigateToMainActivity()
            } else {
                ConfigFetcher.getInstance(applicationContext)
                    .fetch("app_config", "asset_config")
                setNoNetworkVisibility(View.GONE)
            }
        } else {
            if (sessionInfoLite.isLoggedIn()) {
                navigateToMainActivity()
            } else {
                val noNetwork = getString(R.string.no_internet)
                showNoNetworkMessage(noNetwork)
            }
            analyticsHelper?.trackNoNetworkLaunch()
        }
    }

    private fun initBranchSession() {
        val intent = intent
        // Runs on every onStart with the current intent's data URI. Success with custom metadata
        // leads to handleDeepLinkMetadata, and each failure path reports to branchInitCallback.
        io.branch.referral.Branch.sessionBuilder(this).withCallback(io.branch.referral.Branch.BranchUniversalReferralInitListener { referringParams, _, error ->
            if (error != null) {
                AppLaunchAnalytics.branchInitCallback("failure", error.message, "")
                OLog.debug("BranchSDK_Tester :  branch init failed _ 1. Caused by  : " + error.message)
            } else {
                OLog.debug("BranchSDK_Tester :  branch init complete! _ 1 : $referringParams")
                // A null referringParams with no error produces no analytics callback at all.
                if (referringParams != null) {
                    val metadata = referringParams.contentMetadata
                    OLog.debug("BranchSDK_Tester :  metadata _1 : ${if (metadata != null) metadata.convertToJson() else " null"}")

                    if (metadata != null && metadata.customMetadata != null) {
                        handleDeepLinkMetadata(metadata)
                    } else {
                        AppLaunchAnalytics.branchInitCallback("failure", "CUSTOM METADATA null", "")
                    }
                }
            }
        }).withData(intent.data).init()
    }


    private fun initRecaptcha() {
        ReCaptchaManager.init(application, getString(R.string.recaptcha_api_key))
    }

    private fun loadSplashImageFile(result: (Bitmap?) -> Unit) {
        val s = File.separator
        // Builds "/<theme>/splash_screen/". For theme "winter" the file read is
        // filesDir/winter/splash_screen/splash; both File objects point to that same location.
        val themePath =
            s + sessionInfoLite.getCurrentTheme() + s + "splash_screen" + s
        // The callback is invoked synchronously, with a bitmap, or with null when the file is
        // missing or any exception occurs.
        try {
            val splahImageDir: File = File(applicationContext.filesDir, themePath)
            val splahImageFile: File =
                File(filesDir.toString() + themePath + "splash")
            logIfDogfood("SplashImage", "image file name: $splahImageFile")
            if (splahImageFile.exists()) {
                result.invoke(
                    MapCabImageUtils.toBitmap(
                        MapCabImageUtils.loadDrawable(
                            File(splahImageDir, "splash")
                        )
                    )
                )
            } else {
                logIfDogfood("SplashImage", "Not Found: \$splash::$themePath")
                result.invoke(null)
            }
        } catch (e: Exception) {
            OLog.e("SplashImage", "ResourcesNotFoundException")
            result.invoke(null)
        }
    }

    private fun isDialogVisible(tag: String): Boolean {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag)
        val dialogFragment = fragment as DialogFragment?
        return dialogFragment?.isVisible() ?: false
    }

    private fun exitProcess() {
        finish()
        Process.killProcess(Process.myPid())
    }

    /**
     * Three outcomes: no theme gives splash_old; a theme with no URL gives the theme drawable; a
     * theme with a URL tries the cached file and falls back to the theme drawable. The URL only
     * gates the attempt, since the image is read from local storage.
     */
    private fun loadSplashImage() {
        logIfDogfood("SplashImage", "loadSplashImage")
        sessionInfoLite.getCurrentTheme()?.let { theme ->

            logIfDogfood("SplashImage", "current theme not null:$theme")

            sessionInfoLite.getSplashImageUrl()?.let {
                logIfDogfood("SplashImage", "loadSplashImage url not null:$it")
                loadSplashImageFile { splashImage ->

                    splashImage?.let {
                        logIfDogfood("SplashImage", "Splash Image downloaded:")
                        splashBinding.dynamicSplashImage.setImageBitmap(it)
                    } ?: run {
                        logIfDogfood("SplashImage", "Splash Image not downloaded")

                        loadThemeSplash2(theme)
                    }
                    moveToNextScreen()
                }
            } ?: kotlin.run {
                logIfDogfood("SplashImage", "Splash Image Url is null")
                loadThemeSplash2(theme)
                moveToNextScreen()
            }

        } ?: kotlin.run {
            logIfDogfood("SplashImage", "Theme is null")
            splashBinding.dynamicSplashImage.setImageResource(R.drawable.splash_old)
            moveToNextScreen()
        }
    }

    private fun loadThemeSplash2(theme: String) {
        logIfDogfood("SplashImage", "loadThemeSplash() $theme")
        // Compared case-insensitively, so only this theme name selects splash_new and every other
        // theme gets splash_old.
        val isIsTheme = theme.lowercase() == "independence_day_theme"
        if (isIsTheme) {
            splashBinding.dynamicSplashImage.setImageResource(R.drawable.splash_new)
        } else {
            splashBinding.dynamicSplashImage.setImageResource(R.drawable.splash_old)
        }
    }

    private fun moveToNextScreen() {
        logIfDogfood("SplashImage", "moveToNextScreen: ")
        // Releases the system splash first, then waits 300 ms before routing so the chosen image
        // can be shown.
        hideSplashScreen()
        splashHandler.postDelayed(decideNextStepRunnable, 300)
    }

    // Lets the system splash screen go away right away.
    @TargetApi(31)
    fun hideSplashScreen() {
        if (StringUtils.isAtLeastS()) {
            val splash: SplashScreen? = splashScreen
            if (splash != null) {
                // Replaces the keepSplash condition set in onCreate, so the system splash is
                // dismissed on the next check whatever keepSplash holds.
                splash.setKeepOnScreenCondition { false }
            }
        }
    }

    class PlayServicesErrorFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val errorCode = requireArguments().getInt("dialog_error")
            OLog.warn("GoogleApi getErrorDialog called with errorCode - $errorCode")
            // Request code 1001 matches the empty branch in onActivityResult, so that result is
            // not logged as unknown. The dialog cannot be cancelled, which means leaving it goes
            // through onDismiss.
            val dialog = GoogleApiAvailability.getInstance()
                .getErrorDialog(this.requireActivity(), errorCode, 1001)!!
            dialog.setCancelable(false)
            return dialog
        }

        override fun onDismiss(dialog: DialogInterface) {
            // The isAdded check skips dismissals that happen while the fragment is detached. When
            // the fragment is attached, the activity finishes with location marked not okay.
            if (isAdded) {
                (activity as NewSplashActivity?)!!.finishSplash()
            }
        }
    }

    /**
     * Shows the location-settings text in the no-network banner and navigates only if the app
     * allows proceeding without location; otherwise the user stays here.
     */
    override fun onSettingsDismissed() {
        analyticsHelper?.trackLocationSettingsPopup()
        showNoNetworkMessage(getString(R.string.location_setting_dialog_desc))
        if (StringUtils.canProceedWithoutLocation()) {
            navigateToMainActivity()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var data: Intent? = data
        when (requestCode) {
            // location settings resolution
            2 -> if (data != null) {
                locationHelper?.onActivityResultReceived(data, resultCode)
            }

            // phone number verification
            1231 -> if (resultCode == RESULT_OK) {
                navigateToMainActivity()
            }

            1001 -> {}
            else -> OLog.warn("Unknown request code : %s", requestCode)
        }
        // A null result intent is replaced with an empty Intent before super receives it.
        if (data == null) {
            OLog.warn("Intent is null for request code: $requestCode")
            data = Intent()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View) {
        val phoneVerificationIntent = Intent(this, VerifyMobileNoActivity::class.java)
        when (view.id) {
            // Without network the click does nothing: no event is logged and no screen opens.
            R.id.continue_with_phone_number -> if (StringUtils.isNetworkAvailable(this)) {
                Analytics.trackEvent("book_ride_click", FingerprintUtil.getFingerprintData())
                BranchEventLogger.logEvent("continue_phone_click")
                FireBaseAnalytics.logEvent("continue_phone_click")
                phoneVerificationIntent.putExtra("arg_login_mode", "phone")
                startActivityForResult(
                    phoneVerificationIntent, 1231
                )
                overridePendingTransition(
                    R.anim.noanimation,
                    R.anim.noanimation
                )
            }

            else -> OLog.warn("Click on unknown view")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OLog.info("onCreate")
        splashBinding = SplashActivityBinding.inflate(LayoutInflater.from(this))

        // On Android 12+ the system splash is held while keepSplash is true; older versions apply
        // the no-logo splash theme instead.
        if (StringUtils.isAtLeastS()) {
            val splash: SplashScreen? = splashScreen
            splash?.setKeepOnScreenCondition(object : SplashScreen.KeepOnScreenCondition {
                override fun shouldKeepOnScreen(): Boolean {
                    return keepSplash
                }
            })
        } else {
            setTheme(R.style.AppTheme_Splash_NoLogo)
        }
        sessionInfoLite = SessionPreferences(PreferenceManager.getDefaultSharedPreferences(this))
        // Called right after the condition is set, so the system splash does not wait for the
        // image logic.
        hideSplashScreen()

        // Called before setContentView; it only writes to binding views, which already exist after
        // inflate.
        loadSplashImage()
        setContentView(splashBinding.root)

        // The files-path check runs off the main thread and can end the process at any point
        // during startup.
        CoroutineExtensions.runOnCoroutine {
            checkFilesPathAndExit()
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        dataManager = (application as OlaApp).dataManager2

        Sherlock.attach(this@NewSplashActivity)


        // Guests get the login tracer, reCAPTCHA and the welcome views. Logged-in users skip all
        // three.
        if (!sessionInfoLite.isLoggedIn()) {
            StartupTracer.INSTANCE.start("app_launch_login")
            initRecaptcha()

            LoginWelcomeScreen(this).setupViews()
        }

        // Marks the launch and stamps its wall-clock time in the shared session data.
        sessionInfoLite.getSessionData().appLaunchState = true
        sessionInfoLite.getSessionData().appLaunchTime =
            System.currentTimeMillis()
        val pushNotificationData = dataManager?.getCurrentBooking()?.getPushNotificationData()
        analyticsHelper?.trackAppOpened(pushNotificationData)
        analyticsHelper?.trackInstallAndLaunch(applicationContext)
        val deviceInfo = DeviceInfoLite()
        val startupManager = AppStartupManager(this, deviceInfo)
        // Image prefetch needs the data manager and is skipped when it is null; the video strip
        // starts either way.
        dataManager?.let {
            val sp = PreferenceManager.getDefaultSharedPreferences(baseContext)
            startupManager.prefetchCategoryImages(it, sp)
        }
        startupManager.initVideoStrip()
    }

    fun onEventMainThread(event: ConnectivityChangedEvent) {
        Log.e("EventMainThread", "EventMainThread-Splash")
        // Re-runs the routing decision on every connectivity event, so a guest who regains network
        // triggers the config fetch and hides the banner.
        if (dataManager != null) {
            handleLocationReady()
        }

        if (!event.isConnected) {
            analyticsHelper?.trackNetworkNotFound()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent, such as in initBranchSession and
        // navigateToMainActivity, see the new intent.
        setIntent(intent)
        Log.d("BranchSDK_Tester", "Splash activity :$intent")
        // Only a true "branch_force_new_session" extra re-initializes the Branch session; the
        // outcome is only logged.
        if (intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra(
                "branch_force_new_session",
                false
            )
        ) {
            io.branch.referral.Branch.sessionBuilder(this).withCallback(io.branch.referral.Branch.BranchReferralInitListener { jsonObject, branchError ->
                if (branchError != null) {
                    Log.d("BranchSDK_Tester", branchError.message)
                } else if (jsonObject != null) {
                    Log.d("BranchSDK_Tester", jsonObject.toString())
                }
            }).reInit()
        }
    }

    override fun onPause() {
        super.onPause()
        // Without Play services the flush and the config-loaded reset are both skipped.
        if (!isGoogleAvailable) {
            return
        }
        analyticsHelper?.flushSherlockEvents()
        sessionInfoLite.setConfigLoaded(false)
    }

    override fun onResume() {
        super.onResume()
        OLog.info("onResume")
        if (!isGoogleAvailable) {
            return
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the deep link is re-read each time the activity becomes visible.
        initBranchSession()
        analyticsHelper?.startLaunchTiming()
    }

    override fun onStop() {
        super.onStop()
        if (!isGoogleAvailable) {
            return
        }
    }

    override fun onDestroy() {
        splashHandler.removeCallbacks(decideNextStepRunnable)
        super.onDestroy()
    }

    /**
     * After the primer closes, the full permission and settings check runs again.
     */
    override fun onPrimerDismissed() {
        requestLocationIfPermitted()
    }

    override fun onResolutionRequired() {
        analyticsHelper?.trackSimpleEvent("location_off_screen_shown")
        analyticsHelper?.trackLocationSettingsPopup()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        OLog.warn("startActivityForResult called with - $intent")
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * With user involvement and no primer already showing, the GPS primer is shown and tracked.
     * Any other combination is only reported, and the splash is released in both cases.
     */
    override fun onLocationEnabledChanged(withUserIntervention: Boolean) {
        val isPrimerVisible = isDialogVisible("GPSPrimerDialog")
        if (withUserIntervention && !isPrimerVisible) {
            analyticsHelper?.trackLocationAccessPopup(false)
            GpsPrimerDialog().showPrimer(supportFragmentManager)
            analyticsHelper?.trackSimpleEvent("location_off_cancel_clicked")
        } else {
            LocationAnalyticsHelper.trackLocationDisabled(
                withUserIntervention, isPrimerVisible,
                NewSplashActivity::class.java.simpleName
            )
        }
        hideSplashScreen()
    }

    /**
     * Closes both primer dialogs and continues routing through handleLocationReady. The
     * user-choice events are logged only when the user was involved.
     */
    override fun onLocationDisabledChanged(withUserIntervention: Boolean) {
        analyticsHelper?.trackGpsLocationFetched(sessionInfoLite.isLoggedIn(), lastLocation)
        dismissDialogByTag("PermissionPrimerDialog")
        dismissDialogByTag("GPSPrimerDialog")
        handleLocationReady()
        setNoNetworkVisibility(View.GONE)
        if (withUserIntervention) {
            analyticsHelper?.trackLocationAccessPopup(true)
            analyticsHelper?.trackSimpleEvent("location_off_ok_clicked")
        }
    }

    /**
     * Can be reached more than once, from location routing, the settings dismissal or the phone
     * verification result.
     */
    fun navigateToMainActivity() {
        logIfDogfood("SplashImage", "navigateToMainActivity")
        analyticsHelper?.trackAccessibility(baseContext)
        val mainActivity = Intent(
            this,
            RearchUtils.getMainActivityClass(this@NewSplashActivity)
        )
        mainActivity.putExtra("isNormal", true)
        mainActivity.putExtra("is_from_splash", true)
        val splashIntent = intent
        // For launches from a push, the main intent is filled in with the splash intent's data,
        // and the open is reported using the "requestId" extra.
        if (splashIntent.getBooleanExtra("PUSH_MESSAGE", false)) {
            OLog.debug("Landing page " + intent.getStringExtra("PUSH_LANDING"))
            val id = splashIntent.getStringExtra("requestId")
            mainActivity.fillIn(intent, Intent.FILL_IN_DATA)
            ConnectPushManager.getInstance().trackOpened(id)
        }
        startActivity(mainActivity)
        // The fade-out exit animation is used only above Android 7.0 (N); older versions get no
        // exit animation.
        overridePendingTransition(
            0,
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) R.anim.fade_out else 0
        )
        hideSplashScreen()
        finish()
    }

    companion object
}
