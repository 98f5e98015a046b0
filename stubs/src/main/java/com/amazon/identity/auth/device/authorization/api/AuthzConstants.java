// Stand-in for AuthzConstants of Login with Amazon: the bundle keys its results travel under.
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {

    private AuthzConstants() {
    }

    public enum BUNDLE_KEY {
        AUTHORIZATION_CODE("com.amazon.identity.auth.device.authorization.authorizationCode"),
        CLIENT_ID("com.amazon.identity.auth.device.authorization.clientId"),
        REDIRECT_URI("com.amazon.identity.auth.device.authorization.redirectURI"),
        TOKEN("com.amazon.identity.auth.device.authorization.token"),
        SCOPES("com.amazon.identity.auth.device.authorization.scope"),
        GET_AUTH_CODE("com.amazon.identity.auth.device.authorization.return_auth_code"),
        CAUSE_ID("com.amazon.identity.auth.device.authorization.causeId"),
        ON_CANCEL_DESCRIPTION("com.amazon.identity.auth.device.authorization.onCancelDescription");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }
}
