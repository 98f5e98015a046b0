// Stand-in for ReactContext of React Native. There is no JavaScript engine on the JVM host, so a
// JavaScript module obtained here drops every call made on it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ReactContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Supplier<List<NativeModule>> moduleSource;
    private Map<String, NativeModule> modules;

    public ReactContext(@NonNull Context base) {
        super(base);
    }

    @NonNull
    public <T extends JavaScriptModule> T getJSModule(@NonNull Class<T> jsInterface) {
        Object proxy = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (instance, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return instance == args[0];
                            case "hashCode":
                                return System.identityHashCode(instance);
                            default:
                                return jsInterface.getName() + " (no JavaScript runtime)";
                        }
                    }
                    return null;
                });
        return jsInterface.cast(proxy);
    }

    public boolean hasActiveReactInstance() {
        return false;
    }

    public boolean hasCurrentActivity() {
        return currentActivity.get() != null;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The host activity came to the front: native modules act on it. */
    public void onHostResume(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** Where the packages' native modules come from (the instance manager's packages). */
    public void initializeWithInstance(@NonNull Supplier<List<NativeModule>> source) {
        moduleSource = source;
    }

    /** A native module by the name JavaScript calls it by (its getName()), made once from the packages; or null. */
    @Nullable
    public synchronized NativeModule getNativeModule(@NonNull String moduleName) {
        if (modules == null) {
            modules = new LinkedHashMap<>();
            if (moduleSource != null) {
                for (NativeModule module : moduleSource.get()) modules.put(module.getName(), module);
            }
        }
        return modules.get(moduleName);
    }
}
