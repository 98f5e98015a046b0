/*
 * Drives Play Core in-app updates for one fragment: it queries update info, chooses between
 * flexible and immediate flows using a remote InAppUpdateConfig, launches the flow and reports
 * progress to an InAppUpdateCallback. Construction binds the fragment's lifecycle and
 * activity-result observer, then setUp creates the AppUpdateManager and view model and can run a
 * check at once. A check result goes through handleAppUpdateStatus, which may resume a download,
 * offer an update or flag one in progress. checkForUpdate instead launches the flow with the
 * stored updateType. Install-state events arrive through installListener between the register and
 * unregister calls, and ON_DESTROY unregisters it.
 */
package com.lorvinor.inappupdate

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentSender
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.lorvinor.firebase.model.defaults.InAppUpdateConfig
import com.lorvinor.inappupdate.utils.AppUpdateLogger
import com.lorvinor.lifecycle.lifecyclecomponents.activity.LifeCycleEventActivity
import com.lorvinor.lifecycle.lifecyclecomponents.activityresult.ActivityResultObserver as ActivityResultListener
import com.lorvinor.lifecycle.lifecyclecomponents.fragment.LifeCycleEventFragment

class InAppUpdater(
    _fragment: LifeCycleEventFragment,
    _callback: InAppUpdateCallback,
    checkOnCreate: Boolean
) :
    ActivityResultListener,
    LifecycleObserver {
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Starts at 0, the value of AppUpdateType.FLEXIBLE. handleAppUpdateStatus overwrites it, and
     * checkForUpdate launches with whatever value it holds.
     */
    @AppUpdateType
    private var updateType = 0
    /**
     * Null until the remote-config LiveData emits. A check that finishes before that runs with
     * threshold 0 and never calls onUpdateAvailable.
     */
    private var updateConfig: InAppUpdateConfig? = null
    private var lifeCycle: Lifecycle? = null
    private var activity: LifeCycleEventActivity? = null
    private var fragment: LifeCycleEventFragment? = null
    private lateinit var application: Application
    private lateinit var inAppUpdateViewModel: InAppUpdateViewModel

    /**
     * A single stored instance, so unregisterInstallListener removes the same object that
     * registerInstallListener added.
     */
    private val installListener = InstallStateUpdatedListener {
        onInstallStateUpdate(it)

    }

    private lateinit var lifecycleOwner: LifecycleOwner
    private var callback: InAppUpdateCallback = _callback
    private var checkOnCreate: Boolean = checkOnCreate

    /**
     * bindFragment must run first because setUp reads application and the fragment-derived
     * lifecycle owner that it sets.
     */
    init {
        bindFragment(_fragment)
        setUp()
    }

    private fun handleUpdateInfo(appUpdateInfo: AppUpdateInfo?) {
        handleAppUpdateStatus(appUpdateInfo)
    }

    private fun launchUpdateFromInfo(appUpdateInfo: AppUpdateInfo?, @AppUpdateType type: Int) {
        startUpdate(appUpdateInfo, type)
    }

    /**
     * fromSatus is true when a status check finds the download and false when installListener
     * reports it. In both cases the listener is unregistered afterwards.
     */
    private fun handleDownloaded(fromSatus: Boolean) {
        AppUpdateLogger.log("Download Available, install the app now")
        callback.onUpdateDownloaded(fromSatus)
        unregisterInstallListener()
    }


    private fun getHostActivity(): FragmentActivity = if (activity != null) activity!! else fragment!!.requireActivity()
    /**
     * For a fragment this is viewLifecycleOwner, which Android only provides while the fragment's
     * view exists, so the updater must be built after that view is created.
     */
    private fun getLifecycleOwner(): LifecycleOwner = if (activity != null) activity!! else fragment!!.viewLifecycleOwner


    // Immediate when the threshold is above 3 and allowed, else flexible when allowed, else the given type.
    @AppUpdateType
    private fun getUpgradeType(
        appUpdateInfo: AppUpdateInfo?,
        config: InAppUpdateConfig?,
        @AppUpdateType type: Int
    ): Int {
        // Example: threshold 5 with appUpdateInfo.n(1) true gives IMMEDIATE. Threshold 3 never
        // takes that branch because the test is strictly greater, so it gives FLEXIBLE if n(0) is
        // true and otherwise keeps type. A null config counts as threshold 0.
        val upgradeThreshold = if (config != null) config.getUpgradeThreshold() else 0
        val minUpdateVersion = config?.getMinAppUpdateVersion()

        @AppUpdateType
        val installType = when {
            upgradeThreshold > 3 && appUpdateInfo!!.n(1) -> {
                AppUpdateType.IMMEDIATE
            }
            (appUpdateInfo!!.n(0)) -> {
                AppUpdateType.FLEXIBLE
            }
            else -> {
                type
            }
        }

        return installType
    }

    private fun onInstallStateChanged(installState: InstallState) {
        // DOWNLOADED, FAILED and CANCELED all unregister installListener. DOWNLOADING passes b()
        // and f() on as progress and totalSize, and any other status is only logged.
        when (installState.d()) {
            InstallStatus.DOWNLOADED -> {
                handleDownloaded(false)
            }
            InstallStatus.DOWNLOADING -> {
                val progress = installState.b()
                val totalSize = installState.f()
                handleDownloading(false, progress, totalSize)
            }
            InstallStatus.FAILED, InstallStatus.CANCELED -> {
                InAppUpdateAnalytics.logInstallStatus(installState.d().toString())
                unregisterInstallListener()
            }
            else -> {
                InAppUpdateAnalytics.logInstallStatus(installState.d().toString())
            }
        }
    }

    private fun handleAppUpdateStatus(appUpdateInfo: AppUpdateInfo?) {
        @UpdateAvailability val updateStatus = appUpdateInfo!!.r()

        AppUpdateLogger.log(
            "App Update Available : handleAppUpdateStatus : " + appUpdateInfo.r() +
                    " - status : " + appUpdateInfo.m() +
                    " - isImmediateAllowed :  " + appUpdateInfo.n(1) +
                    " - isFlexibleAllowed :  " + appUpdateInfo.n(0) + " "

        )
        InAppUpdateAnalytics.logUpdateInfo(
            appUpdateInfo.r(),
            appUpdateInfo.m(),
            updateConfig?.getUpgradeThreshold(),
            appUpdateInfo.n(1),
            appUpdateInfo.n(0)
        )

        // Recomputed on every check before the branches below. The downloaded and downloading
        // states are acted on only when this yields FLEXIBLE; otherwise control falls through to
        // the availability checks.
        updateType = getUpgradeType(appUpdateInfo, updateConfig, updateType)

        // If the update is downloaded, invoke the downloaded callback
        if (appUpdateInfo.m() == InstallStatus.DOWNLOADED
            && updateType == AppUpdateType.FLEXIBLE
        ) {
            handleDownloaded(true)
        }
        //If the update is in progress, start looking for the update completion
        else if (appUpdateInfo.m() == InstallStatus.DOWNLOADING
            && updateType == AppUpdateType.FLEXIBLE) {
            // After this first report from the fetched info, later progress reaches
            // handleDownloading through onInstallStateChanged with fromSatus false.
            registerInstallListener()
            handleDownloading(true, appUpdateInfo.d(), appUpdateInfo.q())
        }
        else if (updateStatus == UpdateAvailability.UPDATE_AVAILABLE) {
            // available, prompt
            InAppUpdateAnalytics.logUpdateAvailable(
                appUpdateInfo.f(),
                updateConfig?.getMinAppUpdateVersion(),
                updateConfig?.getUpgradeThreshold(),
                updateType
            )
            // Missing config values default to 0, but an offer also needs a non-null config and a
            // non-null f(). For example, with a minimum of 100, f() = 120 calls onUpdateAvailable
            // and f() = 90 does not.
            val upgradeThreshold = updateConfig?.getUpgradeThreshold() ?: 0
            val minAppUpdateVersion = updateConfig?.getMinAppUpdateVersion() ?: 0

            if (updateConfig != null
                && appUpdateInfo.f() != null
                && appUpdateInfo.f()!! >= minAppUpdateVersion ) {
                // f() is already known to be non-null here, so the -1 fallback is not reached.
                callback.onUpdateAvailable(updateType, appUpdateInfo.f() ?: -1, upgradeThreshold)
            }
        } else if (updateStatus == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // in progress
            updateType = AppUpdateType.IMMEDIATE
            // updateType was set to IMMEDIATE just above, overriding getUpgradeType, so the next
            // checkForUpdate launches an immediate flow.
            callback.onUpdateInProgress()
        }
    }

    private fun handleDownloading(
        fromSatus: Boolean,
        progress: Long,
        totalSize: Long
    ) {

        val progressValue = inAppUpdateViewModel.calculateDownloadPercent(progress, totalSize)
        AppUpdateLogger.log("App Update status : DOWNLOADING : $progressValue")
        callback.onDownloadProgress(progressValue, fromSatus)
    }

    /**
     * Remote config is observed with the fragment's view lifecycle owner, so LiveData stops
     * delivering once that lifecycle is destroyed. The update-info check runs only when
     * checkOnCreate is true.
     */
    private fun setUp() {
        lifecycleOwner = getLifecycleOwner()
        appUpdateManager = AppUpdateManagerFactory.create(application.applicationContext)
        inAppUpdateViewModel = InAppUpdateViewModel(application)
        val remoteConfigLiveData = inAppUpdateViewModel.getRemoteConfig()
        remoteConfigLiveData.observe(lifecycleOwner) { remoteConfig ->
            setRemoteConfig(
                remoteConfig
            )
        }
        if (checkOnCreate) {
            fetchAppUpdateInfo { data: AppUpdateInfo? ->
                handleUpdateInfo(
                    data
                )
            }
        }
    }


    private fun setRemoteConfig(value: InAppUpdateConfig?) {
        this.updateConfig = value
    }

    private fun onInstallStateUpdate(state: InstallState) {
        onInstallStateChanged(state)
    }


    /**
     * Throws if fragment is null, or if it is not attached to an activity, because requireActivity
     * fails in that case.
     */
    private fun bindFragment(fragment: LifeCycleEventFragment?) {
        this.fragment = fragment
        this.lifeCycle = fragment!!.lifecycle
        lifeCycle!!.a(this)
        fragment.addActivityResultObserver(this)
        application = fragment.requireActivity().application
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Matches the register calls, so installListener is removed when the observed lifecycle
        // ends.
        unregisterInstallListener()
    }

    private fun registerInstallListener() {
        AppUpdateLogger.log("registerListener ")
        appUpdateManager.c(installListener)
    }

    private fun requestUpdateCheck(@AppUpdateType type: Int) {
        fetchAppUpdateInfo { appUpdateInfo: AppUpdateInfo? ->
            launchUpdateFromInfo(
                appUpdateInfo,
                type
            )
        }
    }

    /**
     * Adapts a typed callback to Function1<Any, Unit>. The cast throws ClassCastException if
     * anything other than an AppUpdateInfo is passed.
     */
    private class InAppUpdateCallbackWrapper(private val callback: (appUpdateInfo: AppUpdateInfo) -> Unit) :
        Function1<Any, Unit>{
            override fun invoke(p1: Any) {
                callback(p1 as AppUpdateInfo)
            }

    }




    /**
     * The lambda given to the task's d passes each value it receives through the wrapper to
     * callback.
     */
    private fun fetchAppUpdateInfo(callback: (appUpdateInfo: AppUpdateInfo) -> Unit) {
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.b()
        val listener = InAppUpdateCallbackWrapper(callback)
        appUpdateInfoTask.d { listener(it) }

    }

    private fun startUpdate(appUpdateInfo: AppUpdateInfo?, @AppUpdateType type: Int) {
        // FLEXIBLE maps to 11111 and every other type, IMMEDIATE included, maps to 11112.
        // onActivityResult uses these codes to tell the two flows apart.
        val onActivityResultCode = if (type == AppUpdateType.FLEXIBLE) {
            IN_APP_UPDATE_REQUEST_CODE_FLEXIBLE
        } else
            IN_APP_UPDATE_REQUEST_CODE_IMMEDIATE
        // Only SendIntentException is caught. A null appUpdateInfo throws NullPointerException
        // from the !! and is not caught here.
        try {
            InAppUpdateAnalytics.logUpdateStarted(type)
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo!!,
                type,
                getHostActivity(),
                onActivityResultCode
            )
        } catch (exception: IntentSender.SendIntentException) {
            InAppUpdateAnalytics.logUpdateFailure(exception.toString())
        }
    }

    private fun unregisterInstallListener() {
        AppUpdateLogger.log("unregisterListener " + installListener.hashCode())
        appUpdateManager.e(installListener)
    }

    /**
     * Arrives through the fragment's activity-result observer added in bindFragment. Only a
     * FLEXIBLE RESULT_OK acts, calling onUpdateAccepted and registering installListener. Every
     * other combination just logs, and unknown request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppUpdateLogger.log("App Update result onActivityResult Intent : " + data.toString())
        InAppUpdateAnalytics.logActivityResult(
            requestCode,
            resultCode,
            if (data != null) data.toString() else "NA"
        )
        when (requestCode) {
            IN_APP_UPDATE_REQUEST_CODE_FLEXIBLE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        callback.onUpdateAccepted()
                        AppUpdateLogger.log("App Update result FLEXIBLE: RESULT_OK")
                        InAppUpdateAnalytics.logUpdateAccepted(0)
                        registerInstallListener()
                    }

                    Activity.RESULT_CANCELED -> {
                        AppUpdateLogger.log("App Update result FLEXIBLE: RESULT_CANCELED")
                        InAppUpdateAnalytics.logUpdateCancelled(0)

                    }
                    ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                        AppUpdateLogger.log("App Update result FLEXIBLE: RESULT_IN_APP_UPDATE_FAILED")
                    }
                }

            }
            IN_APP_UPDATE_REQUEST_CODE_IMMEDIATE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        AppUpdateLogger.log("App Update result IMMEDIATE : RESULT_OK")
                    }

                    Activity.RESULT_CANCELED -> {
                        AppUpdateLogger.log("App Update result IMMEDIATE : RESULT_CANCELED")
                    }
                    ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                        AppUpdateLogger.log("App Update result IMMEDIATE : RESULT_IN_APP_UPDATE_FAILED")
                    }
                }

            }
        }
    }

    /**
     * Launches the flow with the stored updateType, which stays FLEXIBLE until a status check
     * changes it.
     */
    fun checkForUpdate() {
        requestUpdateCheck(updateType)
    }

    fun completeUpdate(){
        AppUpdateLogger.log("completeUpdate")
        appUpdateManager.a()
    }

    companion object {
        private const val IN_APP_UPDATE_REQUEST_CODE_FLEXIBLE = 11111
        private const val IN_APP_UPDATE_REQUEST_CODE_IMMEDIATE = 11112
    }

}
