package com.lorvinor.upi;

import com.lorvinor.upi.core.UpiSdkConfig;

/**
 * Holds the UPI module's current configuration, as set by the host through UpiFlowController.
 */
public class UPIInit {

    private UpiSdkConfig config;

    public UpiSdkConfig getConfig() {
        return config;
    }

    public void setConfig(UpiSdkConfig config) {
        this.config = config;
    }
}
