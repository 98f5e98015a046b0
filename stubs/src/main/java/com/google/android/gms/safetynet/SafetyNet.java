// Stand-in for SafetyNet of Google Play services safetynet: makes a SafetyNetClient.
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class SafetyNet {

    private SafetyNet() {
    }

    @NonNull
    public static SafetyNetClient getClient(@NonNull Activity activity) {
        return new SafetyNetClient();
    }

    @NonNull
    public static SafetyNetClient getClient(@NonNull Context context) {
        return new SafetyNetClient();
    }
}
