package com.syrolin.platform.servicediscovery;

/**
 * The id this phone gives in every command to the cab's services.
 */
public interface DeviceIdProvider {

    String getDeviceId();
}
