// Stand-in for BaseJavaModule of React Native: the base of native modules written in Java.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }

    public boolean canOverrideExistingModule() {
        return false;
    }
}
