/*
 * Fetches the device's advertising id through Google Play services on a coroutine and keeps the
 * last non-empty value in default shared preferences under "cached_gaid". getCachedGaid reads that
 * copy and starts a background refresh when nothing is stored, so the first read returns nothing
 * and a later read gets the id once the refresh has written it. requestGaid hands a fresh id to a
 * GaidCallback, and only when the fetch produced a value that passes the not-empty check.
 */
package com.lorvinor.customer.analytics.gaid;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorvinor.customer.app.OLog;

import java.io.IOException;

import kotlin.Unit;

import yoda.extensions.CoroutineExtensions;
import yoda.utils.GoogleUtils;
import yoda.utils.ObjectsUtils;

public class GAIDUtils {

    public static void refreshGaid(Context context) {
        GAIDUtils.requestGaid(context, (gaid) -> {
            cacheGaid(context, gaid);
        });
    }

    public static String getCachedGaid(Context context) {
        String gaid = PreferenceManager.getDefaultSharedPreferences(context).getString("cached_gaid", null);
        // An empty or missing value starts a refresh, but this call does not wait for it and still
        // returns that value.
        if (TextUtils.isEmpty(gaid)) {
            GAIDUtils.refreshGaid(context);
        }
        return gaid;
    }

    private static String fetchGaid(Context context) {
        // Without Play services the result is the empty string; after a caught failure or an empty
        // id it stays null, and the callers' not-empty checks drop both.
        if (GoogleUtils.isPlayServicesUnavailable()) {
            return "";
        }
        String gaid = null;
        try {
            AdvertisingIdClient.Info adinfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adinfo != null && ObjectsUtils.isNotEmpty(adinfo.getId())) {
                gaid = adinfo.getId();
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | RuntimeException e) {
            OLog.logError(e, "error in getGAID");
        }
        return gaid;
    }

    private static void cacheGaid(Context context, String gaid) {
        if (ObjectsUtils.isNotEmpty(gaid)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cached_gaid", gaid).apply();
        }
    }

    public static void requestGaid(Context context, GaidCallback gaidCallback) {
        CoroutineExtensions.INSTANCE.runOnCoroutine(() -> {
            String gaid = fetchGaid(context);
            if (ObjectsUtils.isNotEmpty(gaid)) {
                gaidCallback.onGaid(gaid);
            }
            return Unit.INSTANCE;
        });
    }
}
