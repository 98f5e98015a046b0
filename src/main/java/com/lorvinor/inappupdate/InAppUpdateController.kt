/*
 * Drives Google Play in-app updates for a host fragment. On construction it binds to the
 * fragment's lifecycle and activity results, creates the AppUpdateManager and view model, and may
 * check for an update at once. The check picks a flexible or immediate type from the update info
 * and the InAppItem priority, then reports a ready, downloading or available state through
 * InAppUpdateListener. Flows are started with request codes 11111 and 11112, which
 * onActivityResult matches to react to the user's choice. An accepted flexible update registers an
 * install-state listener that forwards progress, and that listener is removed when the download
 * completes or on ON_DESTROY.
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
import androidx.lifecycle.Observer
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
import com.lorvinor.firebase.model.defaults.InAppItem
import com.lorvinor.inappupdate.utils.InAppUpdateLogger
import com.lorvinor.lifecycle.lifecyclecomponents.activity.LifeCycleEventActivity
import com.lorvinor.lifecycle.lifecyclecomponents.activityresult.ActivityResultObserver
import com.lorvinor.lifecycle.lifecyclecomponents.fragment.LifeCycleEventFragment

/**
 * Constructor parameters are used only by the init block; isToRequestForInAppUpdate decides
 * whether a status check starts right away, while retryUpdate can still request a flow later.
 */
class InAppUpdateController(
        fragment: LifeCycleEventFragment,
        callback: InAppUpdateListener,
        isToRequestForInAppUpdate: Boolean
) : ActivityResultObserver, LifecycleObserver {

    private lateinit var application: Application

    private lateinit var lifecycleOwner: LifecycleOwner

    private lateinit var lifecycle: Lifecycle

    private lateinit var viewModel: InAppUpdateViewModel

    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Last chosen update type; it starts as flexible, is replaced by chooseUpdateType on each
     * status check and by the developer-triggered case, and is the type retryUpdate requests.
     */
    private var updateType = AppUpdateType.FLEXIBLE

    /**
     * Filled asynchronously from the view model's LiveData; while it is still null, priority and
     * staleness count as 0 and no onUpdateAvailable is sent.
     */
    private var inAppItem: InAppItem? = null

    private var activity: LifeCycleEventActivity? = null

    private var fragment: LifeCycleEventFragment? = null

    private lateinit var callback: InAppUpdateListener

    private var shouldRequestUpdate: Boolean = false

    /**
     * [callback] needs to be passed to interact with library
     */
    init {
        // Order matters: bindFragment must set fragment and application before init(), which reads
        // both.
        this.callback = callback
        shouldRequestUpdate = isToRequestForInAppUpdate
        bindFragment(fragment)
        //check if update is available
        init()
    }

    private fun init() {
        // When no activity is bound this reads the fragment's viewLifecycleOwner, so the
        // fragment's view must already exist or Android throws.
        lifecycleOwner = getLifecycleOwner()
        appUpdateManager = AppUpdateManagerFactory.create(application.applicationContext)
        viewModel = InAppUpdateViewModel(application)
        // Tied to the view lifecycle owner, so inAppItem stops receiving updates once that owner
        // is destroyed.
        viewModel.inAppItemLiveData.observe(lifecycleOwner, Observer {
            inAppItem = it
        })

        if(shouldRequestUpdate)
            fetchUpdateInfo { appUpdateInfo -> handleAppUpdateStatus(appUpdateInfo) }
    }


    /**
     * [fragment] needs to be passed to interact with library
     */
    private fun bindFragment(fragment: LifeCycleEventFragment) {
        this.fragment = fragment
        lifecycle = fragment.lifecycle
        // Registering as an observer routes ON_DESTROY to onDestroy, which detaches the install
        // listener.
        lifecycle.addObserver(this)
        // Lets onActivityResult receive the results of update flows started with this fragment's
        // activity.
        fragment.addActivityResultObserver(this)
        application = fragment.requireActivity().application
    }

    private fun registerListener() {
        InAppUpdateLogger.logMessage("registerListener ")
        appUpdateManager.registerListener(installStateListener)
    }

    private val installStateListener: InstallStateUpdatedListener =
        InstallStateUpdatedListener { state ->
            handleInstallState(state)
        }

    private fun unregisterListener() {
        InAppUpdateLogger.logMessage(
            "unregisterListener " + installStateListener.hashCode()
        )
        appUpdateManager.unregisterListener(installStateListener)
    }

    private fun requestUpdate(type: Int) {
        fetchUpdateInfo { appUpdateInfo -> startUpdateFlow(appUpdateInfo, type) }
    }

    /**
     * Runs block only when the Play task succeeds; on failure nothing is called or reported.
     */
    private fun fetchUpdateInfo(block: (appUpdateInfo: AppUpdateInfo) -> Unit) {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
           block(appUpdateInfo)
        }
    }

    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo, appUpdateType: Int) {
        // Request codes: 11111 for flexible, 11112 for immediate updates
        val requestCode = if (appUpdateType == AppUpdateType.FLEXIBLE) {
            11111
        } else {
            11112
        }
        // A SendIntentException is only sent to analytics; the listener is not told.
        try {
            InAppUpdateAnalytics.trackStartUpdateFlow(appUpdateType)
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType, getActivity(), requestCode)
        } catch (exception: IntentSender.SendIntentException) {
            InAppUpdateAnalytics.trackStartUpdateFlowException(exception.toString())
        }
    }

    /**
     * Fetches fresh update info, then starts the flow for the type chosen at the last status
     * check, or flexible if no check has run.
     */
    fun retryUpdate() {
        requestUpdate(updateType)
    }

    /**
     * Asks Play Core to install a flexible update that has finished downloading.
     */
    fun completeUpdate() {
        InAppUpdateLogger.logMessage("completeUpdate")
        appUpdateManager.completeUpdate()
    }

    /**
     * Acts on the initial check: a finished flexible download is reported ready, a running one
     * resumes progress tracking, and otherwise the availability decides what happens.
     */
    private fun handleAppUpdateStatus(appUpdateInfo: AppUpdateInfo) {
        val updateStatus = appUpdateInfo.updateAvailability()
        val installStatus = appUpdateInfo.installStatus()
        val isImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        val isFlexibleAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)

        InAppUpdateLogger.logMessage(
                "App Update Available : handleAppUpdateStatus : "
                        + updateStatus + " - status : " + installStatus
                        + " - isImmediateAllowed :  " + isImmediateAllowed
                        + " - isFlexibleAllowed :  " + isFlexibleAllowed + " "
        )

        InAppUpdateAnalytics.trackUpdateStatus(
                appUpdateInfo.updateAvailability(),
                appUpdateInfo.installStatus(),
                inAppItem?.priority,
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE),
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
        )

        /**
         * last updateType is passed to UpdateType as app update can happen only for either case
         * depending upon the flow started by the client
         */
        updateType = chooseUpdateType(appUpdateInfo, inAppItem, updateType)

        // Download states take precedence over availability only for flexible updates; for
        // example, a DOWNLOADED install with IMMEDIATE chosen falls through to the availability
        // switch.
        if (installStatus == InstallStatus.DOWNLOADED && updateType == AppUpdateType.FLEXIBLE) {
            // After the update is downloaded, you need to notify the user
            onDownloadReady(true)
        } else if (installStatus == InstallStatus.DOWNLOADING && updateType == AppUpdateType.FLEXIBLE) {
            // Flexible update still downloading: listen for its progress
            registerListener()
            // The current byte counts are reported at once with isFromUpdateStatus true; later
            // values come from installStateListener with false.
            handleDownloadProgress(true, appUpdateInfo.bytesDownloaded(), appUpdateInfo.totalBytesToDownload())
        } else {
            when (updateStatus) {
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    // Days since Play learned of the update, or null when unknown.
                    val availableVersion = appUpdateInfo.clientVersionStalenessDays()

                    InAppUpdateAnalytics.trackUpdateAvailable(
                        availableVersion,
                        inAppItem?.stalenessInDays,
                        inAppItem?.priority,
                        updateType
                    )

                    val priority: Int = inAppItem?.priority ?: 0
                    val staleDays: Int =
                            inAppItem?.stalenessInDays ?: 0

                    // Example: Play staleness 5 and a configured stalenessInDays of 3 gives 5 >=
                    // 3, so the listener gets the chosen type, 5 and the priority; with staleness
                    // 2 nothing is sent.
                    if (inAppItem != null
                            && availableVersion != null
                            && availableVersion >= staleDays) {
                        callback.onUpdateAvailable(updateType, availableVersion, priority)
                    }
                }
                // Only the stored type is switched to immediate and the listener notified; the
                // flow itself is not restarted here.
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    updateType = AppUpdateType.IMMEDIATE

                    callback.onFlowStarted()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)//Lifecycle Events Start
    fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Detaches the install-state listener so Play Core no longer calls into this controller
        // after the fragment is gone.
        unregisterListener()
    }

    /**
     * isFromUpdateStatus tells the listener whether the figures come from the status check (true)
     * or from a live install-state event (false).
     */
    private fun handleDownloadProgress(
            isFromUpdateStatus: Boolean,
            bytesDownloaded: Long,
            totalBytesToDownload: Long) {

        // The percentage is computed by the view model from the two byte counts.
        val percentDownload = viewModel.calculateDownloadPercent(
                bytesDownloaded,
                totalBytesToDownload
        )

        InAppUpdateLogger.logMessage("App Update status : DOWNLOADING : $percentDownload")

        callback.onDownloadProgress(percentDownload, isFromUpdateStatus)
    }

    private fun onDownloadReady(isFromUpdateStatus: Boolean) {
        InAppUpdateLogger.logMessage("Download Available, install the app now")
        callback.onUpdateStatusChecked(isFromUpdateStatus)
        // No more progress is expected once the download has finished, so the install listener is
        // removed.
        unregisterListener()
    }

    private fun handleInstallState(state: InstallState) {
        when(state.installStatus()) {
            InstallStatus.DOWNLOADING -> {
                val bytesDownloaded = state.bytesDownloaded()
                val totalBytes = state.totalBytesToDownload()
                // Update progress bar.
                handleDownloadProgress(false, bytesDownloaded, totalBytes)
            }
            // After the update is downloaded, notify user
            InstallStatus.DOWNLOADED -> {
                onDownloadReady(false)
            }
            else -> {
                // Statuses other than downloading and downloaded, such as installing or failed,
                // are only sent to analytics.
                InAppUpdateAnalytics.trackInstallationStatus(state.installStatus().toString())
            }
        }
    }

    /**
     * Example: priority 5 with immediate allowed gives IMMEDIATE; priority 5 with only flexible
     * allowed, or priority 2 with flexible allowed, gives FLEXIBLE; if neither branch applies, the
     * previous type is kept.
     */
    private fun chooseUpdateType(appUpdateInfo: AppUpdateInfo, inAppItem: InAppItem?, updateType: Int): Int {
        val priority = inAppItem?.priority ?: 0
        val staleDays = inAppItem?.stalenessInDays ?: 0
        var updatedUpdateType = updateType

        // Priority above 3 prefers an immediate update; otherwise flexible if allowed
        if (priority > 3
            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            updatedUpdateType = AppUpdateType.IMMEDIATE
        }
        else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            updatedUpdateType = AppUpdateType.FLEXIBLE
        }

        return updatedUpdateType
    }

    /**
     * Immediate results (11112) are only logged; for flexible results (11111), acceptance notifies
     * the listener and starts following the download, while a decline is tracked; other request
     * codes reach only analytics.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        InAppUpdateLogger.logMessage("App Update result onActivityResult Intent : ${data?.toString()}")
        val intentString: String = data?.toString() ?: "NA"
        InAppUpdateAnalytics.trackActivityResult(requestCode, resultCode, intentString)

        when (requestCode) {
            11112 -> when (resultCode) {
                Activity.RESULT_OK -> InAppUpdateLogger.logMessage("App Update result IMMEDIATE : RESULT_OK")
                Activity.RESULT_CANCELED -> InAppUpdateLogger.logMessage(
                            "App Update result IMMEDIATE : RESULT_CANCELED"
                )
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> InAppUpdateLogger.logMessage(
                            "App Update result IMMEDIATE : RESULT_IN_APP_UPDATE_FAILED"
                )
            }
            11111 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    callback.onUpdateDialogDismissed()
                    InAppUpdateLogger.logMessage("App Update result FLEXIBLE: RESULT_OK")
                    InAppUpdateAnalytics.trackDownloadStarted(0)
                    // From here on, download progress and completion arrive through
                    // handleInstallState.
                    registerListener()
                }
                Activity.RESULT_CANCELED -> {
                    InAppUpdateLogger.logMessage("App Update result FLEXIBLE: RESULT_CANCELED")
                    InAppUpdateAnalytics.trackDownloadDeclined(0)
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> InAppUpdateLogger.logMessage(
                            "App Update result FLEXIBLE: RESULT_IN_APP_UPDATE_FAILED"
                )
            }
        }
    }

    private fun getLifecycleOwner(): LifecycleOwner {
        return if (activity != null) {
            activity as LifecycleOwner
        } else {
            fragment!!.viewLifecycleOwner
        }
    }

    /**
     * requireActivity throws if the fragment is not attached when a flow is started.
     */
    private fun getActivity(): FragmentActivity {
        return if (activity != null) {
            activity!!
        } else {
            fragment!!.requireActivity()
        }
    }

    companion object
}
