// Stand-in for FirebaseRemoteConfigException of Firebase Remote Config.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseRemoteConfigException extends FirebaseException {

    public FirebaseRemoteConfigException(@NonNull String message) {
        super(message);
    }

    public FirebaseRemoteConfigException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
