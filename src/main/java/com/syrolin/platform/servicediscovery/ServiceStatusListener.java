package com.syrolin.platform.servicediscovery;

import android.content.Context;

/**
 * Told when a service of the cab is connected or lost, and when the phone joins or leaves the cab's Wi-Fi.
 */
public interface ServiceStatusListener {

    void onServiceConnected(String serviceName, Context context);

    void onServiceDisconnected(String serviceName);

    void onWifiConnected();

    void onWifiDisconnected();
}
