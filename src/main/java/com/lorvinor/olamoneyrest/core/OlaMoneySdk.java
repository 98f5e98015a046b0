/*
 * Holds the library's process-wide configuration in static fields: init registers the auth and
 * action handlers with OlaClient and stores the base URL, while the setters record version and
 * debug values read elsewhere, such as the app_version sent by the KYC screen.
 */
package com.lorvinor.olamoneyrest.core;

import android.text.TextUtils;

import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

/**
 * Initializer class for Ola Money
 */
public class OlaMoneySdk {

    public static String sBaseUrl;
    public static String sOlaMoneyVersionName;
    public static int sOlaMoneyVersionCode;
    public static boolean olaDebug;

    public static void init(AuthHandler authManager,
                            com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler actionHandler,
                            String baseUrl) {
        OlaClient.registerAuthManager(authManager);
        OlaClient.registerActionHandler(actionHandler);
        sBaseUrl = baseUrl;
    }

    /**
     * Set version name of the apps.
     */
    public static void setsOlaMoneyVersionName(String version) {
        // A null or empty name is rejected, so app_version is never blank once set.
        if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("Invalid version name");
        } else {
            sOlaMoneyVersionName = version;
        }
    }

    /**
     * Set version code of the apps.
     */
    public static void setsOlaMoneyVersionCode(int version) {
        sOlaMoneyVersionCode = version;
    }

    public static void setDebuggable(boolean debuggable) {
        olaDebug = debuggable;
    }

    /**
     * Only the handlers are unregistered; the base URL, version and debug flag keep their values.
     */
    public static void deinit() {
        OlaClient.unregisterAuthManager();
        OlaClient.unregisterActionHandler();
    }
}
