// Stand-in for WritableMap of React Native: a map a native module sends to JavaScript.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public interface WritableMap {

    void putNull(@NonNull String key);

    void putBoolean(@NonNull String key, boolean value);

    void putDouble(@NonNull String key, double value);

    void putInt(@NonNull String key, int value);

    void putString(@NonNull String key, @Nullable String value);

    void putMap(@NonNull String key, @Nullable WritableMap value);

    boolean hasKey(@NonNull String name);

    @NonNull
    HashMap<String, Object> toHashMap();
}
