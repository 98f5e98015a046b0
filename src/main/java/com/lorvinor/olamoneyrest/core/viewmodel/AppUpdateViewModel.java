/*
 * Checks Google Play for an app update and reports the result to the UI as Integer status codes on
 * a LiveData, while keeping the same codes in the OMSessionInfo singleton. checkForUpdate allows
 * at most one Play query per six hours and hands the asynchronous answer to handleUpdateInfo. That
 * method either starts an immediate update flow or keeps the info for a later startFlexibleUpdate
 * call. When the user accepts a flexible update, onUpdateActivityResult registers an install-state
 * listener that marks the download finished, and installDownloadedUpdate then asks Play to install
 * it. The listener is removed when the download ends and in onCleared.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class AppUpdateViewModel extends AndroidViewModel {
    // In-app update states kept in the session
    private static final int STATUS_PENDING = 100;
    private static final int STATUS_DOWNLOADED = 101;
    private static final int STATUS_DOWNLOADING = 102;
    private static final int STATUS_DISMISSED = 105;
    /**
     * onUpdateActivityResult treats every request code other than the flexible one as the result
     * of an immediate update.
     */
    private static final int REQUEST_CODE_FLEXIBLE_UPDATE = 666;
    private static final int REQUEST_CODE_IMMEDIATE_UPDATE = 667;
    // Minimum time between two update checks (6 hours)
    private static final long IN_APP_UPDATE_INTERVAL = 21600000L;
    /**
     * An immediate update needs updatePriority() above this value, i.e. 4 or more.
     */
    private static final int IN_APP_UPDATE_EVENT_THRESHOLD = 3;

    private InstallStateUpdatedListener installStateListener = this::onInstallStateChanged;

    private AppUpdateManager appUpdateManager;
    private MutableLiveData<Integer> updateStatus;
    private OMSessionInfo sessionInfo;
    /**
     * Set only when handleUpdateInfo holds an available update, so startFlexibleUpdate passes null
     * unless a STATUS_PENDING post from this same view model came first.
     */
    private AppUpdateInfo pendingUpdateInfo;

    public AppUpdateViewModel(@NonNull Application application) {
        super(application);
        try {
            sessionInfo = OMSessionInfo.getInstance();
            appUpdateManager = AppUpdateManagerFactory.create(application);
            updateStatus = new MutableLiveData<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkForUpdate(Activity activity) {
        // A finished download skips the six-hour throttle, so every call re-posts
        // STATUS_DOWNLOADED while the session still holds that status.
        if (sessionInfo.getInAppUpdateStatus() == STATUS_DOWNLOADED) {
            updateStatus.postValue(STATUS_DOWNLOADED);
            return;
        }

        // Milliseconds since the last check: a check five hours ago gives 18,000,000, which is
        // below 21,600,000, so the method returns without asking Play. A flexible download in
        // progress also blocks a new query.
        long timeStamp = System.currentTimeMillis() - sessionInfo.getLastUpdateCheckTimeStamp();
        if (timeStamp < IN_APP_UPDATE_INTERVAL || sessionInfo.getInAppUpdateStatus() == STATUS_DOWNLOADING) {
            return;
        }

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(activity, appUpdateInfo));
        // The timestamp is saved as soon as the request is sent, not when it succeeds, so a failed
        // lookup still starts the six-hour wait.
        sessionInfo.saveUpdateCheckTimeStamp(System.currentTimeMillis());
    }

    public void startFlexibleUpdate(Activity activity) {
        EventTagger.tagFlexibleUpdateStarted();
        startUpdateFlow(AppUpdateType.FLEXIBLE, pendingUpdateInfo, activity);
    }

    public void resumeUpdate() {
        // A saved STATUS_DOWNLOADING means a flexible download was accepted earlier. Registering
        // the listener again lets its completion, cancellation or failure update the status.
        int status = sessionInfo.getInAppUpdateStatus();
        if (status == STATUS_DOWNLOADING)
            completeUpdate();
    }

    /**
     * A flexible update has been downloaded: Play installs it and restarts the app.
     */
    public void installDownloadedUpdate() {
        appUpdateManager.completeUpdate();
    }

    public LiveData<Integer> getUpdateStatus() {
        return updateStatus;
    }

    /**
     * Already downloaded: announce it. A developer-triggered update in progress resumes the
     * immediate flow. Otherwise, when available, it is immediate if allowed and updatePriority() is past the
     * threshold, else held for startFlexibleUpdate.
     */
    private void handleUpdateInfo(Activity activity, AppUpdateInfo appUpdateInfo) {
        // installStatus is tested before availability, so a downloaded update is announced
        // whatever availability reports.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            sessionInfo.setInAppUpdateStatus(STATUS_DOWNLOADED);
            updateStatus.postValue(STATUS_DOWNLOADED);
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // Resumes the immediate flow without the priority and allowed-type checks that a fresh
            // update must pass.
            startUpdateFlow(AppUpdateType.IMMEDIATE, appUpdateInfo, activity);
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // A priority of 4 or 5 gives true. A priority of 3 or lower goes to the held branch
            // even when immediate updates are allowed.
            boolean isUpdateTriggered = appUpdateInfo.updatePriority() > IN_APP_UPDATE_EVENT_THRESHOLD;
            boolean isImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
            if (isUpdateTriggered && isImmediateAllowed) {
                EventTagger.tagInAppUpdateStarted("immediate");
                startUpdateFlow(AppUpdateType.IMMEDIATE, appUpdateInfo, activity);
            } else {
                // Held info is used only through startFlexibleUpdate, and the UI learns of it from
                // the STATUS_PENDING post.
                pendingUpdateInfo = appUpdateInfo;
                sessionInfo.setInAppUpdateStatus(STATUS_PENDING);
                updateStatus.postValue(STATUS_PENDING);
            }
        }
    }

    /**
     * A cancelled or failed download returns the status to pending. Other install states are
     * ignored. The listener drops itself once the download finishes, is cancelled or fails.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            sessionInfo.setInAppUpdateStatus(STATUS_DOWNLOADED);
            unregisterInstallListener();
            updateStatus.postValue(STATUS_DOWNLOADED);
        } else if (state.installStatus() == InstallStatus.CANCELED
                || state.installStatus() == InstallStatus.FAILED) {
            // Only the session changes here; nothing is posted to the LiveData.
            sessionInfo.setInAppUpdateStatus(STATUS_PENDING);
            unregisterInstallListener();
        }
    }

    public void dismissUpdate() {
        EventTagger.tagInAppUpdateDismissed();
        sessionInfo.setInAppUpdateStatus(STATUS_DISMISSED);
        updateStatus.postValue(STATUS_DISMISSED);
    }

    public void onUpdateActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE_FLEXIBLE_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                // Backdating by exactly the interval makes the next checkForUpdate see at least
                // 21,600,000 ms elapsed, so it queries Play again at once. A result other than
                // RESULT_OK changes nothing.
                sessionInfo.saveUpdateCheckTimeStamp(System.currentTimeMillis() - IN_APP_UPDATE_INTERVAL);
                EventTagger.tagInAppUpdateAccepted("immediate");
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // The status is saved before the listener is registered, so resumeUpdate can
                // register it again if this view model is replaced while the download runs.
                sessionInfo.setInAppUpdateStatus(STATUS_DOWNLOADING);
                completeUpdate();
                EventTagger.tagInAppUpdateAccepted("flexible");
            }
        }
    }

    private void startUpdateFlow(@AppUpdateType int type, AppUpdateInfo appUpdateInfo, Activity activity) {
        int requestCode = (type == AppUpdateType.FLEXIBLE) ?
                REQUEST_CODE_FLEXIBLE_UPDATE :
                REQUEST_CODE_IMMEDIATE_UPDATE;
        try {
            // If the flow cannot be launched, the exception is swallowed and no status is posted
            // or saved.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, type, activity, requestCode);
        } catch (IntentSender.SendIntentException ignored) {
        }
    }

    private void completeUpdate() {
        // installStateListener is created once, so the same instance reaches both registerListener and unregisterListener.
        appUpdateManager.registerListener(installStateListener);
    }

    private void unregisterInstallListener() {
        appUpdateManager.unregisterListener(installStateListener);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops Play from holding a listener that refers to this view model after it is cleared.
        unregisterInstallListener();
    }
}
