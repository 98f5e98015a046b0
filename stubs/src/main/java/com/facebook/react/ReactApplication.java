// Stand-in for ReactApplication of React Native: an Application that owns a React Native host.
package com.facebook.react;

import androidx.annotation.NonNull;

public interface ReactApplication {

    @NonNull
    ReactNativeHost getReactNativeHost();

    @NonNull
    default ReactHost getReactHost() {
        throw new RuntimeException("You should either implement getReactHost() or getReactNativeHost()");
    }
}
