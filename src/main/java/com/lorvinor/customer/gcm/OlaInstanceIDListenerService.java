/*
 * Receives Firebase messaging callbacks. Incoming messages are handed straight to the superclass.
 * A new token is first saved to default shared preferences, then sent to the backend through
 * Utility with registration parameters, and finally passed to the push integration.
 */
package com.lorvinor.customer.gcm;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.firebase.MoEFireBaseHelper;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.ui.utils.Utility;

import yoda.utils.ObjectsUtils;

public class OlaInstanceIDListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    // Hands a non-empty token on to the MoEngage push integration.
    private void registerPushToken(Context _context, String token) {
        if (ObjectsUtils.isNotEmpty(token))
            MoEFireBaseHelper.getInstance().passPushToken(_context, token);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        OLog.l("Got GCM reg id");
        String token = s;
        Utility.saveRegistrationId(token, PreferenceManager.getDefaultSharedPreferences(this));
        ArrayMap<String, String> localArrayMapLocal =
                Utility.buildRegistrationParams(getApplicationContext(), token);
        // The parameter map from buildRegistrationParams gets the token under registration_id and
        // src set to on-token-refresh before sending. Map.put replaces any value already stored
        // under either key.
        localArrayMapLocal.put("registration_id", token);
        localArrayMapLocal.put("src", "on-token-refresh");
        Utility.sendRegistration(token, localArrayMapLocal);
        registerPushToken(getApplicationContext(), token);
    }
}
