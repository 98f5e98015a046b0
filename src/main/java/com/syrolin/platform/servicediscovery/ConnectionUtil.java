package com.syrolin.platform.servicediscovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * Wi-Fi checks of the cab discovery. The cab's network is the one the cab sent over Bluetooth; before it has
 * sent one, a network whose name ends with the vehicle number the rider entered.
 */
public final class ConnectionUtil {

    /**
     * The kiosk behaviour (status bar overlay, keeping a screen in front, Bluetooth provisioning on its own) is
     * for the cab's own screen; in the rider's app it stays suppressed.
     */
    private static final boolean SUPPRESSED = true;

    private ConnectionUtil() {
    }

    public static boolean isSuppressed() {
        return SUPPRESSED;
    }

    /** Connected to the cab's media service: the player screens then show the rider's greeting and a back button. */
    public static boolean isConnected() {
        return com.syrolin.playsdk.PlaySdk.getInstance().isConnected();
    }

    /** This phone's id in the commands to the cab's services, and to tell its own messages from others'. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static String currentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    private static boolean isCabNetwork(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiCredentials credentials = CredentialManager.getInstance(context).getCredentials();
        if (credentials != null) {
            return ssid.equals(credentials.getSsid());
        }
        String vehicleNo = CredentialManager.getInstance(context).getVehicleNo();
        return !TextUtils.isEmpty(vehicleNo) && ssid.endsWith(vehicleNo);
    }

    public static boolean isConnectedToOlaWifi(Context context) {
        return isCabNetwork(context, currentSsid(context));
    }

    /** The phone had the cab's network in use and is no longer on it. */
    public static boolean isDisconnectedFromOlaWifi(Context context) {
        return CredentialManager.getInstance(context).isCredentialsEnabled() && !isConnectedToOlaWifi(context);
    }

    /** The cab's network is among the last scan's results. */
    public static boolean isOlaWifiAvailable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (isCabNetwork(context, result.SSID)) {
                    return true;
                }
            }
        }
        return false;
    }
}
