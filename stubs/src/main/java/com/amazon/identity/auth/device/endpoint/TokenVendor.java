// Stand-in for TokenVendor of Login with Amazon: exchanges an authorization code for tokens at
// Amazon's token endpoint, which the JVM host cannot reach, so every exchange fails with an
// IOException.
package com.amazon.identity.auth.device.endpoint;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.dataobject.AppInfo;

import java.io.IOException;

public class TokenVendor {

    public Bundle getAuthzTokens(String code, String authorizationCode, String redirectUri, String[] scopes,
                                 String codeVerifier, Context context, AppInfo appInfo, Bundle options) throws IOException, AuthError {
        throw new IOException("Amazon token endpoint is not reachable");
    }
}
