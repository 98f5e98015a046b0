// Stand-in for FirebaseRemoteConfigClientException of Firebase Remote Config: a fetch that could not
// reach the backend.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigClientException extends FirebaseRemoteConfigException {

    public FirebaseRemoteConfigClientException(@NonNull String message) {
        super(message);
    }

    public FirebaseRemoteConfigClientException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
