// Stand-in for FirebaseCrashlytics of the Firebase SDK. No crash report can be sent from the JVM
// host: keys, the user id and log lines are kept in memory for the current run, and recorded
// exceptions go to the Android log with those keys.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId = "";
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(@NonNull Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        if (collectionEnabled) {
            Log.w(TAG, "Non-fatal recorded (user " + userId + ", keys " + keys() + ")", throwable);
        }
    }

    public void log(@NonNull String message) {
        if (collectionEnabled) {
            // Messages go to the Android log at debug level; the library keeps them for the next
            // crash report instead.
            Log.d(TAG, message);
        }
    }

    public void setUserId(@NonNull String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public void setCustomKey(@NonNull String key, boolean value) {
        putKey(key, Boolean.toString(value));
    }

    public void setCustomKey(@NonNull String key, double value) {
        putKey(key, Double.toString(value));
    }

    public void setCustomKey(@NonNull String key, float value) {
        putKey(key, Float.toString(value));
    }

    public void setCustomKey(@NonNull String key, int value) {
        putKey(key, Integer.toString(value));
    }

    public void setCustomKey(@NonNull String key, long value) {
        putKey(key, Long.toString(value));
    }

    public void setCustomKey(@NonNull String key, @Nullable String value) {
        putKey(key, value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCrashlyticsCollectionEnabled(@Nullable Boolean enabled) {
        // Null turns collection on here; the library takes null as clearing the override, so the
        // manifest setting applies.
        collectionEnabled = enabled == null || enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    @NonNull
    public Task<Boolean> checkForUnsentReports() {
        // Always false; the library resolves true when unsent reports exist.
        return Tasks.forResult(false);
    }

    public void sendUnsentReports() {
    }

    public void deleteUnsentReports() {
    }

    public boolean didCrashOnPreviousExecution() {
        return false;
    }

    private void putKey(String key, String value) {
        if (key == null) {
            Log.w(TAG, "Attempting to set custom attribute with null key, ignoring.");
            return;
        }
        synchronized (customKeys) {
            customKeys.put(key, value == null ? "" : value);
        }
    }

    private String keys() {
        synchronized (customKeys) {
            return customKeys.toString();
        }
    }
}
