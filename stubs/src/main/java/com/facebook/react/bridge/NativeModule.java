// Stand-in for NativeModule of React Native: a native module that JavaScript can call.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;

public interface NativeModule {

    @NonNull
    String getName();

    void initialize();

    void invalidate();
}
