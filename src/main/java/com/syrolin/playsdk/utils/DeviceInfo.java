package com.syrolin.playsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * The device's ids that the media SDK's requests carry. The advertising id comes from Play services, which are
 * not on this device: it is empty and tracking counts as limited.
 */
public final class DeviceInfo {

    private static DeviceInfo instance;
    private String deviceId = "";

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    @SuppressLint("HardwareIds")
    public static void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        getInstance().deviceId = id == null ? "" : id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAdvertisingId() {
        return "";
    }

    public boolean isLimitedTrackingEnabled() {
        return true;
    }
}
