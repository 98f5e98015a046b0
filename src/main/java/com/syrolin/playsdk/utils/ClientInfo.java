package com.syrolin.playsdk.utils;

import android.content.Context;

import com.syrolin.platform.servicediscovery.ConnectionUtil;

/**
 * Who the visits are tracked for: this app (its package) and this phone (the id the cab's services know it by).
 */
public final class ClientInfo {

    private static ClientInfo instance;
    private final Context context;

    private ClientInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ClientInfo(context);
        }
        return instance;
    }

    public String getClientId() {
        return context.getPackageName();
    }

    public String getDeviceId() {
        return ConnectionUtil.getDeviceId(context);
    }
}
