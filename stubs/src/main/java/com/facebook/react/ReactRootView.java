// Stand-in for ReactRootView of React Native: the view a React application is drawn in. No
// JavaScript runs on the JVM host, so it stays an empty frame that remembers what was started in it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(@NonNull Context context) {
        super(context);
    }

    public ReactRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(@NonNull ReactInstanceManager reactInstanceManager, @NonNull String moduleName) {
        startReactApplication(reactInstanceManager, moduleName, null);
    }

    /**
     * React Native also attaches the view to the manager and starts the application. This stub
     * only records the three values, so the view never gets children.
     */
    public void startReactApplication(@NonNull ReactInstanceManager reactInstanceManager, @NonNull String moduleName,
                                      @Nullable Bundle initialProperties) {
        if (this.reactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        }
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
        removeAllViews();
    }

    @Nullable
    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    @Nullable
    public String getJSModuleName() {
        return jsModuleName;
    }

    @Nullable
    public Bundle getAppProperties() {
        return appProperties;
    }

    public void setAppProperties(@Nullable Bundle appProperties) {
        this.appProperties = appProperties;
    }
}
