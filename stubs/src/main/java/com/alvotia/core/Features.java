// Stand-in for the alvotia device-risk SDK (not in the tree nor served): its features, each on unless the SDK's config turns
// it off (no config service here, so they stay on).
package com.alvotia.core;

public enum Features {
    LOCATION;

    private volatile boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
}
