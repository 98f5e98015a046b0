// Stand-in for DefaultReactHost of React Native: the ReactHost made from a ReactNativeHost, which
// hands the lifecycle to that host's ReactInstanceManager.
package com.facebook.react.defaults;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;

public final class DefaultReactHost {

    private static ReactHost reactHost;

    private DefaultReactHost() {
    }

    @NonNull
    public static synchronized ReactHost getDefaultReactHost(@NonNull Context context,
                                                             @NonNull ReactNativeHost reactNativeHost) {
        // The context argument is never read here, and the host only forwards to the
        // ReactInstanceManager; React Native instead uses the context to build its own host.
        if (reactHost == null) {
            reactHost = new ReactHost() {
                @Nullable
                @Override
                public ReactContext getCurrentReactContext() {
                    return reactNativeHost.getReactInstanceManager().getCurrentReactContext();
                }

                @Override
                public void onHostResume(@Nullable Activity activity) {
                    reactNativeHost.getReactInstanceManager().onHostResume(activity);
                }

                @Override
                public void onHostPause(@Nullable Activity activity) {
                    reactNativeHost.getReactInstanceManager().onHostPause(activity);
                }

                @Override
                public void onHostDestroy(@Nullable Activity activity) {
                    reactNativeHost.getReactInstanceManager().onHostDestroy(activity);
                }
            };
        }
        return reactHost;
    }
}
