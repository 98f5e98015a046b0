/*
 * Gives app-wide constants for identifying the client in requests: the user agent, the header keys
 * and the version values. It also works out a density label from the installed package's version
 * code.
 */
package com.lorvinor.customer.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvinor.customer.app.OlaApp;

public class AppInfo {

    private static final String OS_TYPE = "android";

    private static final String OS_VERSION = Build.VERSION.RELEASE;

    public static final String VERSION_NAME = "7.3.4";

    private static final String USER_AGENT_DELIMITER = "/";

    public static final int VERSION_CODE = 70304001;

    /**
     * The result has the form name/VERSION_NAME (android/OS_VERSION), with the OS release read
     * from Build once, when the class loads.
     */
    public static final String USER_AGENT = "OlaConsumerApp"
            + USER_AGENT_DELIMITER + VERSION_NAME + " "
            + "(" + OS_TYPE + USER_AGENT_DELIMITER
            + OS_VERSION + ")";

    public static final String USER_AGENT_KEY = "User-Agent";

    public static final String APP_VERSION_KEY = "version";

    public static final String APP_VERSION_KEY_HEADER = "app_version";

    /**
     * Reads the versionCode of the installed package through the shared application context, not
     * VERSION_CODE. It returns "NA" when the lookup fails.
     */
    public static String getDensity() {
        PackageInfo pInfo = null;
        try {
            pInfo = OlaApp.appContext.
                    getPackageManager().
                    getPackageInfo("com.lorvinor.customer", 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
        }

        String ret;
        if (pInfo != null) {
            int versionCode = pInfo.versionCode;
            // the last three digits of the version code encode the density build
            float last3 = versionCode % 1000;
            // The thresholds are checked from highest to lowest, so each band takes only values
            // below the one before. For example, 70304001 % 1000 = 1, which gives "UNIVERSAL", and
            // a remainder of 350 gives "XHDPI".
            if (last3 >= 400) {
                ret = "XXHDPI";
            } else if (last3 >= 300) {
                ret = "XHDPI";
            } else if (last3 >= 200) {
                ret = "HDPI";
            } else {
                ret = "UNIVERSAL";
            }
        } else {
            ret = "NA";
        }
        return ret;
    }
}
