package com.lorvinor.customer.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Whether the device looks rooted: a test-keys build, or an "su" binary in one of the usual
 * places. The answer is reported with analytics and device info only.
 */
public final class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    private RootUtil() {
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceRooted(Context context) {
        return isDeviceRooted();
    }

    /** The same check, run off the main thread by the caller; null when it cannot be made. */
    public static Boolean checkRootBeer(Context context) {
        try {
            return isDeviceRooted();
        } catch (SecurityException e) {
            return null;
        }
    }
}
