/*
 * Carries platform, platform version, app version and device id, all set once through the
 * constructor.
 */
package com.lorvinor.olamoneyrest.models;

public class ConfigBody {
    public String platform;
    public String platformVersion;
    public String appVersion;
    public String deviceId;

    public ConfigBody(String platform, String platformVersion, String appVersion, String deviceId) {
        this.platform = platform;
        this.platformVersion = platformVersion;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }
}
