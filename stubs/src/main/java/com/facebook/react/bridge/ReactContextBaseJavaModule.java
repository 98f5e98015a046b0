// Stand-in for ReactContextBaseJavaModule of React Native: a native module that knows its context
// and the activity in front.
package com.facebook.react.bridge;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {

    @Nullable
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule() {
        this(null);
    }

    public ReactContextBaseJavaModule(@Nullable ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    @NonNull
    protected final ReactApplicationContext getReactApplicationContext() {
        if (reactApplicationContext == null) {
            // Throws IllegalStateException in this stub, whereas React Native's check on a missing
            // context throws AssertionError.
            throw new IllegalStateException("React Application Context is null");
        }
        return reactApplicationContext;
    }

    @Nullable
    protected final Activity getCurrentActivity() {
        return reactApplicationContext == null ? null : reactApplicationContext.getCurrentActivity();
    }
}
