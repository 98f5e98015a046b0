// Stand-in for MiPushConfig of the MoEngage SDK: the Mi push app id and key, and whether MoEngage
// registers the Mi push token itself.
package com.moengage.core.config;

import androidx.annotation.NonNull;

public class MiPushConfig {

    private final String appId;
    private final String appKey;
    private final boolean isRegistrationEnabled;

    public MiPushConfig(@NonNull String appId, @NonNull String appKey, boolean isRegistrationEnabled) {
        this.appId = appId;
        this.appKey = appKey;
        this.isRegistrationEnabled = isRegistrationEnabled;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    public boolean isRegistrationEnabled() {
        return isRegistrationEnabled;
    }
}
