package com.syrolin.platform.servicediscovery;

import android.content.Context;

/**
 * Whether the phone is on the cab's Wi-Fi, and whether it is connected to the cab's media server (found on
 * that network by the discovery).
 */
public final class XInputUtil {

    private static volatile boolean clientConnected;

    private XInputUtil() {
    }

    public static boolean isConnectedToWifi(Context context) {
        return ConnectionUtil.isConnectedToOlaWifi(context);
    }

    public static boolean isClientConnected() {
        return clientConnected;
    }

    static void setClientConnected(boolean connected) {
        clientConnected = connected;
    }
}
