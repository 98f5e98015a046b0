// Stand-in for MoEHelper of the MoEngage SDK. Nothing is sent to MoEngage from the JVM host: user
// attributes and the install/update status are kept for the run.
package com.moe.pushlibrary;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moengage.core.model.AppStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MoEHelper {

    private static volatile MoEHelper instance;

    private final Map<String, Object> userAttributes = new ConcurrentHashMap<>();
    private volatile AppStatus appStatus;

    private MoEHelper() {
    }

    @NonNull
    public static MoEHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (MoEHelper.class) {
                if (instance == null) {
                    instance = new MoEHelper();
                }
            }
        }
        return instance;
    }

    @NonNull
    public MoEHelper setUserAttribute(@NonNull String attributeName, @Nullable Object attributeValue) {
        if (attributeValue == null) {
            userAttributes.remove(attributeName);
        } else {
            userAttributes.put(attributeName, attributeValue);
        }
        return this;
    }

    public void setAppStatus(@NonNull AppStatus status) {
        appStatus = status;
    }

    public void logoutUser() {
        userAttributes.clear();
    }
}
