package com.syrolin.platform.servicediscovery;

import android.content.Context;

/**
 * Whether the phone is still on the cab's Wi-Fi.
 */
public final class WifiConnectivity {

    private WifiConnectivity() {
    }

    public static boolean isConnected(Context context, DeviceIdProvider deviceIdProvider) {
        return ConnectionUtil.isConnectedToOlaWifi(context);
    }
}
