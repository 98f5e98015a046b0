/*
 * Reads Wi-Fi details for the app. The constructor takes one snapshot of the connection info, so
 * both getters report the state at construction time and not the live state.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiInfoReader {

    private WifiManager wifiManager;

    private WifiInfo wifiInfo;

    public WifiInfoReader(Context context) {
        this.wifiManager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.wifiInfo = wifiManager.getConnectionInfo();
    }

    /**
     * Returns null when no connection info was available at construction time.
     */
    public String getMacAddress() {
        return wifiInfo != null ? wifiInfo.getMacAddress() : null;
    }

    public String getSsid() {
        if (wifiInfo == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        // Strips one pair of surrounding double quotes, so "\"HomeNet\"" becomes HomeNet. An SSID
        // without surrounding quotes is returned unchanged.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")){
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
