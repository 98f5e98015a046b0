package com.syrolin.platform.servicediscovery;

/**
 * Settings of the cab discovery: how long the service waits before checking that the phone joined the cab's
 * Wi-Fi, the Bluetooth channel of provisioning and the
 * service and port under which this phone is announced on the cab's network.
 */
public final class DiscoveryConfig {

    private DiscoveryConfig() {
    }

    public static final long WIFI_CHECK_DELAY = 30000L;

    public static final String CLIENT_SERVICE_TYPE = "_playclient._tcp.";

    public static final String BLUETOOTH_SERVICE_NAME = "PlatCom";

    public static final String BLUETOOTH_UUID = "5b1f0c36-4a3e-4c5e-9a49-0f7b7e0b2d11";

    public static final int CLIENT_PORT = 45454;
}
