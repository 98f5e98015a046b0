// Stand-in for ReactHost of React Native (the bridgeless host).
package com.facebook.react;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;

public interface ReactHost {

    @Nullable
    ReactContext getCurrentReactContext();

    void onHostResume(@Nullable Activity activity);

    void onHostPause(@Nullable Activity activity);

    void onHostDestroy(@Nullable Activity activity);
}
