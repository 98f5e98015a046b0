/*
 * Keeps the push registration token and keeps the backend and the MoEngage Firebase helper up to
 * date with it. init loads the stored token and the SharedPreferences; every other path reads
 * prefs and fails while that is still null. handleGcmRegistration starts a forced registration on
 * a new install, an update or when the backend flag is unset. It also hands the stored token to
 * MoEngage straight away. Registration runs ten seconds later on a thread pool. It fetches a fresh
 * token, saves it, sends it with the reason, writes the version marker and passes the token to
 * MoEngage.
 */
package com.lorvinor.customer.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorvinor.customer.ui.utils.Utility;

import yoda.perf.DeviceInfoLite;
import yoda.utils.ObjectsUtils;

import quanolor.utils.ThreadPools;

public class GcmRegistrationManager {

    private Context context;
    private String registrationId;
    private SharedPreferences prefs;

    /**
     * Volatile, so the double-checked lock in getInstance never shows another thread a half-built
     * instance.
     */
    private volatile static GcmRegistrationManager instance;

    private GcmRegistrationManager(final Context context) {
        // Keeps only the application context, so the singleton holds no reference to a passed
        // activity.
        this.context = context.getApplicationContext();
    }

    public static GcmRegistrationManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (GcmRegistrationManager.class) {
                if (instance == null) {
                    instance = new GcmRegistrationManager(context);
                }
            }
        }

        return instance;
    }

    private boolean isRegisteredWithBackend() {
        return prefs.getBoolean("gcm_reg_with_backend", false);
    }

    private void registerGcmInBackground(final boolean isForced, final String regReason) {
        OLog.l("registerGcmInBackground");

        // Parameters are built on the caller's thread from the token held now; the delayed task
        // then adds to this same map.
        ArrayMap<String, String> buildRegistrationParams = Utility.buildRegistrationParams(context, registrationId);
        ThreadPools.INSTANCE.postDelayed("registerGcmInBackground", new Runnable() {
            @Override
            public void run() {
                boolean regIDCheck = TextUtils.isEmpty(registrationId);

                // A non-forced call stops here when a token is already held; a forced call always
                // goes on to fetch a new token.
                if (!isForced && !regIDCheck) {
                    return;
                }

                String regId = DeviceInfoLite.Companion.getInstance().getToken();
                OLog.l("Got GCM reg id");
                registrationId = regId;
                Utility.saveRegistrationId(regId, prefs);
                buildRegistrationParams.put("src", regReason);
                Utility.sendRegistration(regId, buildRegistrationParams);

                SharedPreferences.Editor editor = prefs.edit();
                // Writes the same value the update check compares against, so after a registration
                // the isUpdate test in handleGcmRegistration is false until the stored value is
                // lower.
                editor.putInt("last_shown_app_version", 70304001);
                editor.apply();
                buildRegistrationParams.put("registration_id", registrationId);

                pushTokenToMoEngage(registrationId);
            }
        }, 10000L);
    }

    private void pushTokenToMoEngage(final String token) {
        // An empty or missing token is not passed to MoEngage.
        if (!ObjectsUtils.isNotEmpty(token)) {
            return;
        }

        com.moengage.firebase.MoEFireBaseHelper.getInstance().passPushToken(context, token);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void handleGcmRegistration() {
        OLog.l("handleGcmRegistration");
        DataManager dataManager = DataManager.getInstance(context);
        // an older stored app version code means the app was updated
        boolean isUpdate = prefs.getInt("last_shown_app_version", 70304001) < 70304001;
        boolean isNewInstall = dataManager.getCurrentBooking().isNewInstall();
        OLog.l("Is new install? " + isNewInstall);
        OLog.l("Is update? " + isUpdate);
        boolean isGcmRegWithBackend = isRegisteredWithBackend();
        OLog.l("Is isGcmRegWithBackend? " + isGcmRegWithBackend);
        OLog.l("Is getStatus? " + Utility.getSessionStatus(context));
        if (isNewInstall || isUpdate || !isGcmRegWithBackend) {
            registerGcmInBackground(true, "splash-on-connected");
        }

        // Runs without the ten-second delay, so MoEngage first gets the stored token and gets the
        // new one later from the delayed registration.
        ThreadPools.INSTANCE.post("registerWithMoe", () -> pushStoredRegistrationId());
    }

    private void pushStoredRegistrationId() {
        pushTokenToMoEngage(getRegistrationId());
    }

    public void loadStoredRegistration() {
        // Fills prefs, which every other method reads; calling anything else before this throws on
        // the null prefs.
        prefs = context.getSharedPreferences("ConnectFcmPrefFile", Context.MODE_PRIVATE);
        // An empty string means no token has been saved yet.
        registrationId = prefs.getString("registration_id", "");
    }

    /** Loads the stored registration; the first thing to do with the manager. */
    public void init() {
        loadStoredRegistration();
    }

    /** Registers again with the backend, for the given reason. */
    public void update(final String regReason) {
        registerGcm(regReason);
    }

    public void registerGcm(final String regReason) {
        OLog.l("registerGcmInBackground");
        registerGcmInBackground(true, regReason);
    }
}
