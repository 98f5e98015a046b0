// Stand-in for ServiceConnectionState of Login with Amazon: the state of its connection to the
// Amazon app's authorization service.
package com.amazon.identity.auth.device.authorization;

public enum ServiceConnectionState {
    UNINITIATED, BINDING, CONNECTED, UNBOUND
}
