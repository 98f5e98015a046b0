// Stand-in for ReactActivityDelegate of React Native: loads the main component into a ReactRootView
// and passes the activity's lifecycle on to the ReactInstanceManager of the application's host.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {

    private final Activity activity;
    @Nullable
    private final String mainComponentName;
    private ReactRootView reactRootView;

    public ReactActivityDelegate(@NonNull ReactActivity activity, @Nullable String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    @Nullable
    protected Bundle getLaunchOptions() {
        return null;
    }

    @NonNull
    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    @NonNull
    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    @NonNull
    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Nullable
    public String getMainComponentName() {
        return mainComponentName;
    }

    protected boolean isFabricEnabled() {
        return false;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    protected void loadApp(@NonNull String appKey) {
        if (reactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        reactRootView = createRootView();
        reactRootView.startReactApplication(getReactInstanceManager(), appKey, getLaunchOptions());
        activity.setContentView(reactRootView);
    }

    public void onResume() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
        }
    }

    public void onPause() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostPause(activity);
        }
    }

    public void onDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(activity);
        }
    }

    /**
     * Empty in this stub. React Native's delegate hands the result to the ReactInstanceManager
     * once the host has an instance.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public boolean onBackPressed() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * This stub always returns false, so the activity handles every new intent itself. React
     * Native forwards the intent to the instance manager and returns true once an instance exists.
     */
    public boolean onNewIntent(@Nullable Intent intent) {
        return false;
    }
}
