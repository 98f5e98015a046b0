// Stand-in for LinkProperties of the Branch attribution SDK: channel, feature and control
// parameters of a Branch link.
package io.branch.referral.util;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class LinkProperties {

    private String channel = "";
    private String feature = "";
    private final HashMap<String, String> controlParams = new HashMap<>();

    @NonNull
    public LinkProperties setChannel(@NonNull String channel) {
        this.channel = channel;
        return this;
    }

    @NonNull
    public LinkProperties setFeature(@NonNull String feature) {
        this.feature = feature;
        return this;
    }

    @NonNull
    public LinkProperties addControlParameter(@NonNull String key, @NonNull String value) {
        controlParams.put(key, value);
        return this;
    }

    @NonNull
    public String getChannel() {
        return channel;
    }

    @NonNull
    public String getFeature() {
        return feature;
    }

    @NonNull
    public HashMap<String, String> getControlParams() {
        return controlParams;
    }
}
