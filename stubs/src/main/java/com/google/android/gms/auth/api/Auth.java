// Stand-in for Auth of Google Play services auth: the sign-in APIs a GoogleApiClient can be built
// with, and the credentials API. No Google account picker is on the JVM host (see CredentialsApi).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<Api.ApiOptions.NoOptions> PROXY_API = new Api<>("Auth.PROXY_API");
    public static final Api<Api.ApiOptions.NoOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");
    public static final Api<Api.ApiOptions.NoOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final CredentialsApi CredentialsApi = new CredentialsApi.Impl();

    private Auth() {
    }
}
