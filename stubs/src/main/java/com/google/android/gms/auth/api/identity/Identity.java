// Stand-in for Identity of Google Play services auth: hands out the sign-in client.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

import androidx.annotation.NonNull;

public final class Identity {

    private Identity() {
    }

    @NonNull
    public static SignInClient getSignInClient(@NonNull Context context) {
        return new SignInClient(context);
    }
}
