// Stand-in for ThirdPartyAuthorizationHelper of Login with Amazon: holds the state of the connection
// to the Amazon app's authorization service, which is never opened on the JVM host.
package com.amazon.identity.auth.device.authorization;

public final class ThirdPartyAuthorizationHelper {

    public static volatile ServiceConnectionState serviceStatus = ServiceConnectionState.UNINITIATED;

    private ThirdPartyAuthorizationHelper() {
    }
}
