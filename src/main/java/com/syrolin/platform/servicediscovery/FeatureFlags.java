package com.syrolin.platform.servicediscovery;

/**
 * Switches of the service discovery: whether services are reached at the Wi-Fi gateway on fixed ports instead
 * of the resolved address, and whether a lost service is connected again while the phone is still on the
 * cab's Wi-Fi.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean useStaticPorts = false;

    public static boolean reconnectOnTeardown = true;
}
