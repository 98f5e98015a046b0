// Stand-in for Credentials of Google Play services auth: makes a CredentialsClient.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class Credentials {

    private Credentials() {
    }

    @NonNull
    public static CredentialsClient getClient(@NonNull Activity activity) {
        return new CredentialsClient(activity);
    }

    @NonNull
    public static CredentialsClient getClient(@NonNull Context context) {
        return new CredentialsClient(context);
    }
}
