/*
 * Keeps the phone's saved entry for the cab's network in step with its credentials through one
 * WifiManager: updateNetwork calls removeSsid, which uses find to locate a saved entry, then saves
 * a fresh WPA entry and joins it. The single instance comes from the first getInstance call.
 */
package com.syrolin.platform.servicediscovery;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.syrolin.platform.logging.AppLogger;

import java.util.List;

/**
 * Adds the cab's network to the phone's Wi-Fi settings and joins it, and removes it again when the ride ends.
 */
public final class SsidCleaner {

    private static SsidCleaner instance;
    private final WifiManager wifiManager;

    private SsidCleaner(Context context) {
        // The application context is taken so the long-lived singleton holds no activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Later calls ignore their context; synchronized keeps two first calls from making two
     * instances.
     */
    public static synchronized SsidCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new SsidCleaner(context);
        }
        return instance;
    }

    private static String quoted(String value) {
        return "\"" + value + "\"";
    }

    private WifiConfiguration find(String ssid) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null && ssid != null) {
            for (WifiConfiguration network : networks) {
                // Saved SSIDs are usually stored in quotes, so for CabNet both the quoted and the
                // bare form match; only the first match is returned, and a null list or null SSID
                // gives null.
                if (quoted(ssid).equals(network.SSID) || ssid.equals(network.SSID)) {
                    return network;
                }
            }
        }
        return null;
    }

    /** Saves the network with its WPA password (replacing an older entry) and joins it. */
    @SuppressWarnings("deprecation")
    public void updateNetwork(String ssid, String password) {
        // Removing first usually leaves one entry per SSID; if several entries share the SSID,
        // only the first found is removed.
        removeSsid(ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        config.preSharedKey = quoted(password);
        int id = wifiManager.addNetwork(config);
        AppLogger.debug("ServicesDiscovery", "Added network " + ssid + " as " + id);
        // addNetwork returns -1 when the entry can't be saved, and then nothing is joined; passing
        // true to enableNetwork disables the other saved networks so this one is tried.
        if (id != -1) {
            wifiManager.enableNetwork(id, true);
        }
    }

    @SuppressWarnings("deprecation")
    public void removeSsid(String ssid) {
        WifiConfiguration network = find(ssid);
        if (network != null) {
            wifiManager.removeNetwork(network.networkId);
            AppLogger.debug("ServicesDiscovery", "Removed network " + ssid);
        }
    }
}
