// Stand-in for AuthorizeResult of Login with Amazon: the authorization code (or token) a sign-in
// produced, read from its result bundle.
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

/**
 * Unlike Login with Amazon's AuthorizeResult, this stub keeps no user profile and has no getUser.
 */
public final class AuthorizeResult {

    private final String accessToken;
    private final String authorizationCode;
    private final String clientId;
    private final String redirectUri;

    public AuthorizeResult(Bundle bundle) {
        accessToken = bundle.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
        authorizationCode = bundle.getString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val);
        clientId = bundle.getString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val);
        redirectUri = bundle.getString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectUri;
    }

    @Override
    public String toString() {
        return "AuthorizeResult [clientId=" + clientId + ", redirectURI=" + redirectUri + "]";
    }
}
