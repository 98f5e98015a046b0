/*
 * Prepares and sends push registration. buildRegistrationParams gathers the user, device, app
 * version and session status from DataManager. sendRegistration adds fingerprint params and
 * registers with ConnectPushManager using the SIM country code, and saveRegistrationId stores the
 * id in shared preferences.
 */
package com.lorvinor.customer.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.utils.FingerprintUtil;

import yoda.utils.ObjectsUtils;
import yoda.utils.SimUtils;

public class Utility {

    /**
     * user_id is added only when a current ride has a non-empty one. device_id reads the user
     * profile directly, so a profile must exist.
     */
    public static ArrayMap<String, String> buildRegistrationParams(Context context, String id) {
        DataManager dataManager = DataManager.getInstance(context);
        ArrayMap<String, String> params = new ArrayMap<>();
        String userId = dataManager.getCurrentRide() != null
                ? dataManager.getCurrentRide().getUserId() : null;
        if (ObjectsUtils.isNotEmpty(userId)) {
            params.put("user_id", userId);
        }
        params.put("registration_id", id);
        params.put("device_id", dataManager.getUserProfile().getDeviceId());
        params.put("version", "7.3.4");
        params.put("status", getSessionStatus(context));
        return params;
    }

    // "li" when the user has logged in before, otherwise "in"
    public static String getSessionStatus(Context context) {
        DataManager dataManager = DataManager.getInstance(context);
        CustomerSession session = dataManager.getCurrentBooking();
        boolean isNewInstall = dataManager.getCurrentBooking().isNewInstall();
        OLog.l("getStatus isNewInstall? " + isNewInstall);
        OLog.l("getStatus sessionInfo.isPreviouslyLoggedIn()? " + session.isPreviouslyLoggedIn());
        // The second test covers the first, so the result depends only on isPreviouslyLoggedIn;
        // isNewInstall is only logged.
        if ((isNewInstall && !session.isPreviouslyLoggedIn())
                || !session.isPreviouslyLoggedIn()) {
            return "in";
        } else {
            return "li";

        }
    }

    public static void sendRegistration(String registrationId, ArrayMap<String, String> params) {
        // A null or empty id sends nothing. Otherwise the fingerprint params are added into the
        // caller's map, which changes it.
        if (!TextUtils.isEmpty(registrationId)) {
            params.putAll(FingerprintUtil.buildSafeIdentityParams());
            ConnectPushManager.getInstance().registerDevice(registrationId, SimUtils.getSimCountryCode().toUpperCase(), params);
        }
    }

    public static void saveRegistrationId(String registrationId, SharedPreferences preferences) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("registration_id", registrationId);
        // apply writes in the background and returns at once.
        prefsEditor.apply();
    }


}
