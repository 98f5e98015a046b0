/*
 * Flattens a string map into an Android Bundle and sends it through the FirebaseAnalytics instance
 * for the app context. buildBundle writes into the caller's map: it first adds common session
 * attributes, then strips user-id keys, then merges in fingerprint identity params.
 */
package yoda.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.customer.analytics.SessionIdUtils;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.utils.FingerprintUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs events to Firebase Analytics with common attributes and without user ids.
 */
public class FireBaseAnalytics {

    private static void removeUserIds(Map<String, String> params) {

        params.remove("userid");
        params.remove("User ID");
        params.remove("user_id");
    }

    private static Bundle buildBundle(Map<String, String> params) {

        //fill common attributes
        SessionIdUtils.fillCommonAttributes(params);
        // This runs after fillCommonAttributes, so user-id keys added there are also removed.
        // Fingerprint params merged afterwards are not filtered.
        removeUserIds(params);

        // Add FingerPrint params
        params.putAll(FingerprintUtil.buildIdentityParams());
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {

            // String.valueOf turns a null value into the text "null" instead of leaving the key
            // out.
            bundle.putString(param.getKey(), String.valueOf(param.getValue()));
        }

        return bundle;
    }

    public static void logEvent(String eventName) {

        // A new mutable map is passed because buildBundle adds and removes entries in it.
        logEventWithParams(eventName, new HashMap<>());
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {

            getFirebaseAnalytics().logEvent(eventName, buildBundle(params));
    }

    private static FirebaseAnalytics getFirebaseAnalytics() {

        return FirebaseAnalytics.getInstance(OlaApp.appContext);
    }
}
