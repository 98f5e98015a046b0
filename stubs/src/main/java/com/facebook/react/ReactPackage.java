// Stand-in for ReactPackage of React Native: the native modules and view managers a package adds.
package com.facebook.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

    @NonNull
    List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext);

    @NonNull
    @SuppressWarnings("rawtypes")
    List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext);
}
