package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Facts about the device sent with wallet requests.
 */
public final class Device {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su"};

    private Device() {
    }

    /**
     * True when an su binary is present.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mobile network operator's name, or "" when unknown.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }
}
