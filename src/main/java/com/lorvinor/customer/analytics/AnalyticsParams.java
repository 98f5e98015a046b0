package com.lorvinor.customer.analytics;

import android.os.Build;

import com.lorvinor.customer.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/** The attributes every customer-app event carries: the app and the platform it runs on. */
public final class AnalyticsParams {

    private AnalyticsParams() {
    }

    /** A new attribute map with the default attributes in it. */
    public static HashMap<String, String> createParams() {
        HashMap<String, String> params = new HashMap<>();
        addDefaultParams(params);
        return params;
    }

    /** Adds the default attributes; those the map already has stay. */
    public static void addDefaultParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        putIfAbsent(params, "app", BuildConfig.APPLICATION_ID);
        putIfAbsent(params, "platform", "android");
        putIfAbsent(params, "os_version", String.valueOf(Build.VERSION.SDK_INT));
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }
}
