// Stand-in for AppInfo of Login with Amazon: the registration of an app (package, API key, client
// id) with Login with Amazon.
package com.amazon.identity.auth.device.dataobject;

public class AppInfo {

    private final String packageName;
    private final String clientId;

    public AppInfo(String packageName, String clientId) {
        this.packageName = packageName;
        this.clientId = clientId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClientId() {
        return clientId;
    }
}
