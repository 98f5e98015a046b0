// Stand-in for FirebaseRemoteConfigValue of Firebase Remote Config: one parameter value, read as the
// type the caller asks for.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public interface FirebaseRemoteConfigValue {

    long asLong() throws IllegalArgumentException;

    double asDouble() throws IllegalArgumentException;

    @NonNull
    String asString();

    @NonNull
    byte[] asByteArray();

    boolean asBoolean() throws IllegalArgumentException;

    int getSource();
}
