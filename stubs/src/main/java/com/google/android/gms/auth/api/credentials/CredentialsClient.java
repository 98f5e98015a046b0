// Stand-in for CredentialsClient of Google Play services auth. See CredentialsApi: the picker it
// names is not on the JVM host, so no hint ever comes back.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

public class CredentialsClient {

    private final Context context;

    CredentialsClient(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public PendingIntent getHintPickerIntent(@NonNull HintRequest request) {
        return CredentialsApi.Impl.pickerIntent(context, request);
    }
}
