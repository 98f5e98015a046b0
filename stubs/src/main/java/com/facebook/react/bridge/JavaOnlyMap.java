// Stand-in for JavaOnlyMap of React Native: a WritableMap held in Java, with no native side.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike React Native's JavaOnlyMap, this one defines no equals or hashCode, so two maps with the
 * same entries compare unequal.
 */
public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> backingMap = new LinkedHashMap<>();

    @Override
    public void putNull(@NonNull String key) {
        backingMap.put(key, null);
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putDouble(@NonNull String key, double value) {
        backingMap.put(key, value);
    }

    @Override
    public void putInt(@NonNull String key, int value) {
        backingMap.put(key, (double) value);
    }

    @Override
    public void putString(@NonNull String key, @Nullable String value) {
        backingMap.put(key, value);
    }

    @Override
    public void putMap(@NonNull String key, @Nullable WritableMap value) {
        backingMap.put(key, value);
    }

    @Override
    public boolean hasKey(@NonNull String name) {
        return backingMap.containsKey(name);
    }

    @NonNull
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : backingMap.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value);
        }
        return copy;
    }

    @NonNull
    @Override
    public String toString() {
        return backingMap.toString();
    }
}
