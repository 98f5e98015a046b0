/*
 * Reports whether two device-wide switches, USB debugging and installs from unknown sources, are
 * turned on. Both public checks call one helper that loads Android's global settings class by name
 * and calls its static getInt through reflection, returning a default if any reflective step
 * fails.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceSettings {
    private final ContentResolver contentResolver;
    private String settingsGlobalClassName;

    public DeviceSettings(Context context) {
        contentResolver = context.getContentResolver();
        settingsGlobalClassName = "android.provider.Settings$Global";
    }

    // Reads an int setting reflectively; falls back to the default if the lookup fails.
    private int getGlobalInt(String settingsClassName, String name, int defaultValue) {
        try {
            Class<?> class2test;
            class2test = Class.forName(settingsClassName);

            Method method;
            // Settings.Global.getInt(ContentResolver, String, int) is static, so invoke is given a
            // null receiver.
            method = class2test.getMethod("getInt", ContentResolver.class, String.class, int.class);
            Object retobj = method.invoke(null, contentResolver, name, defaultValue);
            return (Integer) retobj;
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return defaultValue;
    }

    public boolean isAdbEnabled() {
        // The default 0 stands for "off" when the value cannot be read, and any nonzero stored
        // value counts as on.
        return getGlobalInt(settingsGlobalClassName, "adb_enabled", 0) != 0;
    }

    public boolean isInstallNonMarketAppsEnabled() {
        return getGlobalInt(settingsGlobalClassName, "install_non_market_apps", 0) != 0;
    }
}
