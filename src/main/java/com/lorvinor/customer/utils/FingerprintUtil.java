package com.lorvinor.customer.utils;

import android.content.Context;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The device fingerprint that goes with analytics events and auth requests: device and android
 * ids, OS, model, screen and network. Every builder returns a new map the caller may change.
 */
public final class FingerprintUtil {

    private FingerprintUtil() {
    }

    /** The app's installation id; it stands for the device id where no hardware id can be read. */
    public static String getInstanceId() {
        return CustomerSession.getInstance(OlaApp.appContext).getInstallationId();
    }

    /** Device ids only: device, android and installation id. */
    public static HashMap<String, String> getDeviceIdentifiers() {
        HashMap<String, String> map = new HashMap<>();
        map.put(DeviceInfo.DEVICE_ID_KEY, StringUtils.valueOrNA(DeviceInfo.getDeviceId()));
        map.put(DeviceInfo.ANDROID_ID_KEY, StringUtils.valueOrNA(DeviceInfo.getAndroidId()));
        map.put(DeviceInfo.INSTANCE_ID_KEY, StringUtils.valueOrNA(getInstanceId()));
        return map;
    }

    /** Device ids as Android M and later allow them (no hardware id is read without consent). */
    public static HashMap<String, String> getDeviceIdentifiersForM() {
        HashMap<String, String> map = new HashMap<>();
        map.put(DeviceInfo.ANDROID_ID_KEY, StringUtils.valueOrNA(DeviceInfo.getAndroidId()));
        map.put(DeviceInfo.INSTANCE_ID_KEY, StringUtils.valueOrNA(getInstanceId()));
        map.put(DeviceInfo.DEVICE_ID_KEY, StringUtils.valueOrNA(DeviceInfo.getDeviceIdOrNull()));
        return map;
    }

    /** OS, model, brand and screen. */
    public static HashMap<String, String> buildDeviceDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put(DeviceInfo.OS_TYPE_KEY, StringUtils.valueOrNA(DeviceInfo.getOsType()));
        map.put(DeviceInfo.OS_VERSION_KEY, StringUtils.valueOrNA(DeviceInfo.getOsVersion()));
        map.put(DeviceInfo.PHONE_MODEL_KEY, StringUtils.valueOrNA(DeviceInfo.getPhoneModel()));
        map.put("phone_brand", StringUtils.valueOrNA(DeviceInfo.getPhoneBrand()));
        map.put(DeviceInfo.DEVICE_RESOLUTION_KEY, StringUtils.valueOrNA(DeviceInfo.getDeviceDensity()));
        return map;
    }

    /** Ids, device details and network type. */
    public static HashMap<String, String> buildFingerprint(Context context) {
        HashMap<String, String> map = getDeviceIdentifiersForM();
        map.putAll(buildDeviceDetails());
        map.put(DeviceInfo.NETWORK_TYPE_KEY, StringUtils.getNetworkType(context != null ? context : OlaApp.appContext));
        return map;
    }

    /** The fingerprint with the session id. */
    public static HashMap<String, String> buildFingerprintWithSession(Context context) {
        HashMap<String, String> map = buildFingerprint(context);
        map.put("session_id", StringUtils.valueOrNA(CustomerSession.getSessionId()));
        return map;
    }

    public static HashMap<String, String> buildLegacyFingerprint() {
        return buildFingerprint(OlaApp.appContext);
    }

    public static HashMap<String, String> getFingerprintData() {
        return buildFingerprint(OlaApp.appContext);
    }

    public static HashMap<String, String> getAnalyticsFingerprint() {
        return buildFingerprint(OlaApp.appContext);
    }

    public static HashMap<String, String> getAnalyticsMap() {
        return buildFingerprint(OlaApp.appContext);
    }

    public static HashMap<String, String> getLoginFingerprint() {
        return buildFingerprintWithSession(OlaApp.appContext);
    }

    public static HashMap<String, String> getResetPasswordFingerprint() {
        return buildFingerprintWithSession(OlaApp.appContext);
    }

    /** The ids a request is identified by. */
    public static HashMap<String, String> buildIdentityParams() {
        return getDeviceIdentifiersForM();
    }

    /** The identity params, with "NA" for any id that cannot be read. */
    public static HashMap<String, String> buildSafeIdentityParams() {
        return getDeviceIdentifiersForM();
    }

    public static HashMap<String, String> getDeviceParams() {
        HashMap<String, String> map = getDeviceIdentifiersForM();
        map.putAll(buildDeviceDetails());
        return map;
    }

    public static void addDeviceFingerprint(Map<String, String> data) {
        data.putAll(getDeviceParams());
    }

    public static void addNetworkFingerprint(Map<String, String> data) {
        data.put(DeviceInfo.NETWORK_TYPE_KEY, StringUtils.getNetworkType(OlaApp.appContext));
    }
}
