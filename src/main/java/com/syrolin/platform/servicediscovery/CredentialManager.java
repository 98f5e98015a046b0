package com.syrolin.platform.servicediscovery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the phone keeps about its cab: the vehicle number the rider entered, the cab's Wi-Fi credentials, the
 * provisioning and registration state, the names and MAC address the cab sent, and whether the credentials are
 * in use. Kept in the platform's preferences.
 */
public final class CredentialManager {

    private static final String PREFS = "platcom_credentials";
    private static CredentialManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private CredentialManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CredentialManager getInstance(Context context) {
        if (instance == null) {
            instance = new CredentialManager(context);
        }
        return instance;
    }

    public void saveVehicleNo(String vehicleNo) {
        prefs.edit().putString("vehicle_no", vehicleNo).apply();
    }

    public String getVehicleNo() {
        return prefs.getString("vehicle_no", null);
    }

    public void saveCredentials(WifiCredentials credentials) {
        prefs.edit().putString("ssid", credentials.getSsid()).putString("pwd", credentials.getPassword()).apply();
    }

    /** The cab's network, or null before the cab sent one. */
    public WifiCredentials getCredentials() {
        String ssid = prefs.getString("ssid", null);
        return ssid == null ? null : new WifiCredentials(ssid, prefs.getString("pwd", ""));
    }

    public boolean hasCredentials() {
        return getCredentials() != null;
    }

    /** The cab's network the phone uses now: the saved one. */
    public WifiCredentials getCurrentNetwork() {
        return getCredentials();
    }

    /** Forgets the cab's network, here and in the phone's Wi-Fi settings. */
    public void clearWifiConfig() {
        WifiCredentials current = getCredentials();
        if (current != null) {
            SsidCleaner.getInstance(context).removeSsid(current.getSsid());
        }
        prefs.edit().remove("ssid").remove("pwd").putBoolean("credentials_enabled", false).apply();
    }

    public void setCredentialsEnabled(boolean enabled) {
        prefs.edit().putBoolean("credentials_enabled", enabled).apply();
    }

    public boolean isCredentialsEnabled() {
        return prefs.getBoolean("credentials_enabled", false);
    }

    public boolean isProvisioned() {
        return prefs.getBoolean("provisioned", false);
    }

    public void setProvisioned(boolean provisioned) {
        prefs.edit().putBoolean("provisioned", provisioned).apply();
    }

    public Boolean isRegistered() {
        return prefs.getBoolean("registered", false);
    }

    public void setRegistered(Boolean registered) {
        prefs.edit().putBoolean("registered", registered != null && registered).apply();
    }

    public void setCustomerName(String customerName) {
        prefs.edit().putString("customer_name", customerName).apply();
    }

    public String getCustomerName() {
        return prefs.getString("customer_name", "");
    }

    public String getDriverName() {
        return prefs.getString("driver_name", "");
    }

    public void setDriverName(String driverName) {
        prefs.edit().putString("driver_name", driverName).apply();
    }

    public void setMacAddress(String macAddress) {
        prefs.edit().putString("mac_address", macAddress).apply();
    }

    public void setWifiConnected(boolean connected) {
        prefs.edit().putBoolean("wifi_connected", connected).apply();
    }
}
