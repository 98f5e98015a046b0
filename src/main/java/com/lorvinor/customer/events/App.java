package com.lorvinor.customer.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;

public class App {
    /**
     * Do a one time migration of NEW_INSTALL and LAST_VER_CODE from the default preferences
     * into the user agnostic preferences.
     *
     * @param context context used to open the preferences
     */
    public static void doOneTimeMigration(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_user_agnostic",
                android.content.Context.MODE_PRIVATE);
        // An absent flag reads as true, so the copy runs on every call until the flag is stored as
        // false.
        boolean isFirstTime = sharedPreferences.getBoolean("one_time_migration", true);
        if (isFirstTime) {
            SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Keys missing from the default preferences are copied as their defaults, NEW_INSTALL
            // as true and LAST_VER_CODE as -1. These match what isNewInstall and isUpdated read
            // when the key is absent.
            boolean isNewInstall = defaultPref.getBoolean("NEW_INSTALL", true);
            int lastVersionCode = defaultPref.getInt("LAST_VER_CODE", -1);

            sharedPreferences.edit().putInt("LAST_VER_CODE", lastVersionCode).apply();
            sharedPreferences.edit().putBoolean("NEW_INSTALL",isNewInstall).apply();
            // The flag is cleared only after both values are written, so later calls never
            // overwrite them.
            sharedPreferences.edit().putBoolean("one_time_migration", false).apply();
        }

        OLog.logTagged("preferenceUpdate","doOneTimeMigration : "+isFirstTime);
    }

    /**
     * Check if its a new installation or not, using present preference. Note its always false from the next call.
     *
     * @param context context used to open the preferences
     * @return true or false
     */
    public static boolean isNewInstall(Context context) {
        // An absent key also counts as a new install. Storing false makes this method a
        // read-and-clear.
        boolean isNewInstall;
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_user_agnostic",
                android.content.Context.MODE_PRIVATE);
        isNewInstall = sharedPreferences.getBoolean("NEW_INSTALL", true);
        if(isNewInstall){
            sharedPreferences.edit().putBoolean("NEW_INSTALL", false).apply();
        }
        OLog.logTagged("preferenceUpdate","isNewInstall : "+isNewInstall);
        return isNewInstall;
    }

    /**
     * Check if application is updated, based on the stored version code.
     *
     * @param context context used to open the preferences
     * @return true if updated
     */
    public static boolean isUpdated(Context context) {
        boolean updated = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_user_agnostic",
                android.content.Context.MODE_PRIVATE);
        int lastVersionCode = sharedPreferences.getInt("LAST_VER_CODE", -1);
        // -1 means no stored code. A stored 70304000 returns true and stores 70304001. A stored
        // 70304001 or higher returns false with no write. -1 stores 70304001 and returns false.
        if (lastVersionCode != -1 && lastVersionCode < 70304001)
            updated = true;

        if (lastVersionCode == -1 || updated){
            sharedPreferences.edit().putInt("LAST_VER_CODE", 70304001).apply();
        }
        OLog.logFormatted("isUpdated ======Current ver - %s Last ver - %s, updated - %s",
                70304001, lastVersionCode, updated);
        OLog.logTagged("preferenceUpdate","isUpdated : "+updated);
        return updated;
    }

    /**
     * Get if force update is requested or not
     *
     * @return true or false
     */
    public static boolean isForceUpdate() {
        // Reads the default preferences, not "pref_user_agnostic". An absent key means false.
        return PreferenceManager.getDefaultSharedPreferences(OlaApp.appContext).getBoolean("CONFIG_FORCE_UPDATE", false);
    }

    public static void setForceUpdate(boolean showForceUpdate) {
        PreferenceManager.getDefaultSharedPreferences(OlaApp.appContext).edit().putBoolean("CONFIG_FORCE_UPDATE", showForceUpdate).apply();
    }

    /**
     * True when no config has been stored yet (no "Last-Modified-Config" in the default
     * preferences): there is nothing to compare the server's Last-Modified header against, so the
     * config is fetched without asking for the headers first.
     */
    public static boolean shouldSkipConfigCheck() {
        return PreferenceManager.getDefaultSharedPreferences(OlaApp.appContext)
                .getString("Last-Modified-Config", null) == null;
    }

    private static boolean appUpdated;

    /** Remembers, for this process, whether the launch found the app updated (see isUpdated). */
    public static void setAppUpdated(boolean updated) {
        appUpdated = updated;
    }

    public static boolean wasAppUpdated() {
        return appUpdated;
    }
}
