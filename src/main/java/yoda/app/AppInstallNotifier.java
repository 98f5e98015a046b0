/*
 * Tells the server about a fresh install or a version change once per app version, and applies a
 * permission override for logged-in users upgrading from old builds. checkForUpgrade reads the
 * last shown version code, preferring the connect FCM prefs over the default prefs. It then
 * compares the stored last-notified version name with "7.3.4". On a mismatch it saves "7.3.4"
 * first, then sends the notice: right away on a ThreadPools thread when a GAID is cached,
 * otherwise after GAIDUtils supplies one. One requester is shared by every send, and its extra
 * holds the previous version name so that a failure can restore it.
 */
package yoda.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.permission.PermissionController;

import java.lang.ref.WeakReference;

import yoda.network.DataRequesterWithExtra;
import yoda.utils.ObjectsUtils;

import quanolor.utils.ThreadPools;

public class AppInstallNotifier {
    private final Context context;
    /**
     * The same requester serves every send. setExtra must run before each call because onFailure
     * restores whatever the extra holds.
     */
    private final DataRequesterWithExtra<String> requester;

    public AppInstallNotifier(Context context) {
        this.context = context;
        this.requester = new DataRequesterWithExtra<String>() {
            // On success nothing is done, because the new version was already saved before the
            // call.
            @Override public void onSuccess(Object response) { }

            @Override public void onFailure(Throwable error) {
                final String appVersion = getExtra();
                // When the extra is null, as on a first install, a failure restores nothing and
                // "7.3.4" stays saved.
                if (appVersion != null) saveVersionFor(AppInstallNotifier.this, appVersion);
            }
        };
    }

    /**
     * This static helper lets the anonymous requester save through the outer instance.
     */
    static void saveVersionFor(AppInstallNotifier appInstallNotifier, final String appVersion) {
        appInstallNotifier.saveNotifiedVersion(appVersion);
    }

    private SharedPreferences getConnectFcmPrefs(Context context) {
        return context
                .getSharedPreferences("ConnectFcmPrefFile", Context.MODE_PRIVATE);
    }

    private SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 0 means no value was stored. The default prefs are checked only when the FCM prefs file
     * gives 0, and 0 from both means no earlier version was recorded.
     */
    private int getLastShownAppVersion(Context context) {
        int appVersion = getConnectFcmPrefs(context).getInt("last_shown_app_version", 0);
        if (appVersion == 0) {
            appVersion = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("last_shown_app_version", 0);
        }
        return appVersion;
    }

    private void notifyInstall(String appVersion, DataManager dataManager, boolean isUpdate) {
        requester.setExtra(appVersion);
        // The requester is also held strongly by the final field, so this weak reference stays
        // valid while this notifier is alive.
        dataManager.notifyServerOfInstall(isUpdate, new WeakReference<>(requester),
                "key_notify_analytics_install");
    }

    private void cacheGaidAndNotify(String appVersion, DataManager dataManager, boolean isUpdate, String gaid) {
        // For a null or empty GAID nothing is cached and no call is made. The version saved
        // earlier remains, so the next check does not retry.
        if (ObjectsUtils.isNotEmpty(gaid)) {
            getDefaultPrefs(context).edit().putString("cached_gaid", gaid).apply();

            requester.setExtra(appVersion);
            dataManager.notifyServerOfInstall(isUpdate, new WeakReference<>(requester), "key_notify_analytics_install");
        }
    }

    private void sendInstallNotification(boolean isUpdate, String appVersion) {
        // Save the current version right away; a failed call restores the previous one
        saveNotifiedVersion("7.3.4");
        final DataManager dataManager = DataManager.getInstance(context);
        final String cachedGaid = getDefaultPrefs(context).getString("cached_gaid", null);

        if (ObjectsUtils.isNotEmpty(cachedGaid)) {
            ThreadPools.INSTANCE.post("key_notify_analytics_install",
                    () -> notifyInstall(appVersion, dataManager, isUpdate));
        } else {
            // Without a cached GAID, the notice waits until GAIDUtils delivers one to the
            // callback.
            GAIDUtils.requestGaid(context, gaid -> cacheGaidAndNotify(appVersion, dataManager, isUpdate, gaid));
        }
    }

    private void notifyIfVersionChanged(final int lastShownAppVersion) {
        String lastNotifiedAppVersionName = getNotifiedVersion();
        // null means this install has never sent a notice.
        if (lastNotifiedAppVersionName == null) {
            // Call this install only if the old app-version was 0 => fresh first install
            boolean isUpdate = lastShownAppVersion != 0;
            sendInstallNotification(isUpdate, null);
        } else if (!lastNotifiedAppVersionName.equals("7.3.4")) {
            // This could be a version update, notify
            sendInstallNotification(true, lastNotifiedAppVersionName);
        }
    }

    // Logged-in users updating from a version before 40507009 get the mandatory permission override
    private void updatePermissionPopupShownForOldUsers(final int lastShownAppVersion) {
        // 0 is excluded because it means no earlier version was recorded. For example, 40507008
        // qualifies, while 40507009 and above do not.
        if (lastShownAppVersion != 0
                && lastShownAppVersion < 40507009) {
            // A non-empty stored userId is the test for a logged-in user.
            String userId = getDefaultPrefs(context).getString("userId", null);
            if (ObjectsUtils.isNotEmpty(userId)) {
                PermissionController.INSTANCE.mandatoryOverrideForExistingUser(lastShownAppVersion, 70304001);
            }
        }
    }

    private void saveNotifiedVersion(String versionName) {
        getDefaultPrefs(context).edit().putString("last_notified_app_version", versionName).apply();
    }

    public String getNotifiedVersion() {
        return getDefaultPrefs(context).getString("last_notified_app_version", null);
    }

    public void checkForUpgrade() {
        int lastShownAppVersion = getLastShownAppVersion(context);
        // The version code is read once and shared by both steps. The install notice is triggered
        // before the permission override.
        notifyIfVersionChanged(lastShownAppVersion);
        updatePermissionPopupShownForOldUsers(lastShownAppVersion);
    }
}
