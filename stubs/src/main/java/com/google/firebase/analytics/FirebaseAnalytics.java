// Stand-in for FirebaseAnalytics of the Firebase SDK. Analytics are not sent from the JVM host:
// events are checked as the library checks them and then dropped; user properties and the user id
// are kept for the run.
package com.google.firebase.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseAnalytics {

    @SuppressLint("StaticFieldLeak")
    private static volatile FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new ConcurrentHashMap<>();
    private volatile String userId;
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while the library builds its instance from it.
     */
    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Event name must not be empty");
        }
    }

    public void setUserProperty(@NonNull String name, @Nullable String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void setUserId(@Nullable String id) {
        userId = id;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * This method and the next two ignore their arguments here; the library applies them to later
     * events and sessions.
     */
    public void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName,
                                 @Nullable String screenClassOverride) {
    }

    public void setDefaultEventParameters(@Nullable Bundle parameters) {
    }

    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public void resetAnalyticsData() {
        userProperties.clear();
        userId = null;
    }

    /** No Analytics app instance exists without the backend. */
    @NonNull
    public Task<String> getAppInstanceId() {
        return Tasks.forResult(null);
    }
}
