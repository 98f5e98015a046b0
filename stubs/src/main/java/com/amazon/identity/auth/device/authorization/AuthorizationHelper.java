// Stand-in for AuthorizationHelper of Login with Amazon: runs authorization steps for the SDK. No
// step is run here beyond what its callers do themselves.
package com.amazon.identity.auth.device.authorization;

public class AuthorizationHelper {
}
