// Stand-in for DeviceEventManagerModule of React Native: the JavaScript module events are emitted
// through.
package com.facebook.react.modules.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(@NonNull String eventName, @Nullable Object data);
    }
}
