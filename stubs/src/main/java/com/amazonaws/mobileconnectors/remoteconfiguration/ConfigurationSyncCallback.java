// Stand-in for ConfigurationSyncCallback of the AWS Mobile remote configuration connector: the
// outcome of one sync of a remote configuration.
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {

    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onThrottle(long waitPeriodMillis);

    void onFailure(Exception exception);
}
