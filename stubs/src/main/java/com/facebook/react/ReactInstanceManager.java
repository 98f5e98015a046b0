// Stand-in for ReactInstanceManager of React Native. There is no JavaScript engine on the JVM host:
// the manager follows the host activity's lifecycle and holds the application's ReactContext (whose
// native modules, made from the packages, are there for a caller in JavaScript's place), but no
// JavaScript runs, so back always goes to the activity's default handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext context;
    private final List<ReactPackage> packages;
    private final String jsMainModuleName;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private DefaultHardwareBackBtnHandler backHandler;

    ReactInstanceManager(@NonNull Application application, @NonNull List<ReactPackage> packages,
                         @NonNull String jsMainModuleName) {
        this.context = new ReactApplicationContext(application);
        this.packages = packages;
        this.jsMainModuleName = jsMainModuleName;
        context.initializeWithInstance(() -> {
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : packages) modules.addAll(reactPackage.createNativeModules(context));
            return modules;
        });
    }

    @NonNull
    public List<ReactPackage> getPackages() {
        return packages;
    }

    @NonNull
    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    @Nullable
    public ReactContext getCurrentReactContext() {
        return context;
    }

    public boolean hasStartedCreatingInitialContext() {
        return false;
    }

    /**
     * Empty in this stub, so hasStartedCreatingInitialContext stays false. React Native starts
     * building the context from the JavaScript bundle here.
     */
    public void createReactContextInBackground() {
    }

    public void onHostResume(@Nullable Activity activity, @Nullable DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        onHostResume(activity);
        backHandler = defaultBackButtonImpl;
    }

    public void onHostResume(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
        context.onHostResume(activity);
    }

    public void onHostPause(@Nullable Activity activity) {
    }

    public void onHostPause() {
    }

    public void onHostDestroy(@Nullable Activity activity) {
        if (activity != null && activity == currentActivity.get()) {
            currentActivity = new WeakReference<>(null);
            backHandler = null;
            context.onHostResume(null);
        }
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
        backHandler = null;
        context.onHostResume(null);
    }

    /**
     * React Native sends a hardware back event to JavaScript while a context runs. This stub goes
     * straight to the handler that onHostResume stored, or does nothing before that.
     */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler = backHandler;
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    public void destroy() {
        onHostDestroy();
    }
}
