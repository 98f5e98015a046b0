package com.lorvinor.upi.core;

import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.networkinterface.NetworkService;

/**
 * What the host gives the UPI screens: its auth handler, the network provider that sends the UPI
 * requests, and whether the staging server is used.
 */
public class UpiSdkConfig {

    private final AuthHandler authHandler;
    private final NetworkService networkProvider;
    private final boolean staging;

    public UpiSdkConfig(AuthHandler authHandler, NetworkService networkProvider, boolean staging) {
        this.authHandler = authHandler;
        this.networkProvider = networkProvider;
        this.staging = staging;
    }

    public AuthHandler getAuthHandler() {
        return authHandler;
    }

    public NetworkService getNetworkProvider() {
        return networkProvider;
    }

    public boolean isStaging() {
        return staging;
    }
}
