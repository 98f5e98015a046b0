package com.syrolin.platform.servicediscovery;

/**
 * The cab's Wi-Fi network as the cab hands it over Bluetooth: its name and password.
 */
public class WifiCredentials {

    private final String ssid;
    private final String password;

    public WifiCredentials(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
