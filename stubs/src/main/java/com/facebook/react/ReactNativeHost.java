// Stand-in for ReactNativeHost of React Native: the application's packages and bundle settings, and
// the ReactInstanceManager made from them.
package com.facebook.react;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(@NonNull Application application) {
        this.application = application;
    }

    @NonNull
    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = createReactInstanceManager();
        }
        return reactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return reactInstanceManager != null;
    }

    public synchronized void clear() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    /**
     * Unlike React Native's builder, this ignores getUseDeveloperSupport, getJSBundleFile and
     * getBundleAssetName; only the packages and the module name reach the manager.
     */
    @NonNull
    protected ReactInstanceManager createReactInstanceManager() {
        return new ReactInstanceManager(application, getPackages(), getJSMainModuleName());
    }

    @NonNull
    protected final Application getApplication() {
        return application;
    }

    @NonNull
    protected String getJSMainModuleName() {
        return "index.android";
    }

    @Nullable
    protected String getJSBundleFile() {
        return null;
    }

    @Nullable
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    public abstract boolean getUseDeveloperSupport();

    @NonNull
    protected abstract List<ReactPackage> getPackages();
}
