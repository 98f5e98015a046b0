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

public class ReactContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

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

    void setCurrentActivity(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
