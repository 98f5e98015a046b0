// Stand-in for Trace of Firebase Performance Monitoring: a named span with its start and stop times,
// counters and attributes, kept in memory (nothing is uploaded from the JVM host).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Trace {

    private static final String TAG = "FirebasePerformance";
    private static final int MAX_ATTRIBUTES = 5;

    private final String name;
    private final Map<String, Long> metrics = new ConcurrentHashMap<>();
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    private long startTime = -1L;
    private long endTime = -1L;

    public Trace(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void start() {
        if (startTime != -1L) {
            Log.w(TAG, "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime == -1L) {
            Log.w(TAG, "Trace '" + name + "' has not been started so unable to stop!");
            return;
        }
        if (endTime != -1L) {
            Log.w(TAG, "Trace '" + name + "' has already stopped, should not stop again!");
            return;
        }
        endTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds between start and stop, or -1 while the trace has not run to its end. */
    public long getDurationMs() {
        return startTime == -1L || endTime == -1L ? -1L : endTime - startTime;
    }

    public void incrementMetric(@NonNull String metricName, long incrementBy) {
        // Counters change whether or not the trace is running; the library ignores metric calls
        // before start and after stop.
        metrics.merge(metricName, incrementBy, Long::sum);
    }

    public void putMetric(@NonNull String metricName, long value) {
        metrics.put(metricName, value);
    }

    public long getLongMetric(@NonNull String metricName) {
        Long value = metrics.get(metricName);
        return value == null ? 0L : value;
    }

    public void putAttribute(@NonNull String attribute, @NonNull String value) {
        // Only the count of attributes is limited here; the library also rejects keys and values
        // that are too long or badly formed.
        if (!attributes.containsKey(attribute) && attributes.size() >= MAX_ATTRIBUTES) {
            Log.w(TAG, "Exceeds max limit of number of attributes - " + MAX_ATTRIBUTES);
            return;
        }
        attributes.put(attribute, value);
    }

    @Nullable
    public String getAttribute(@NonNull String attribute) {
        return attributes.get(attribute);
    }

    public void removeAttribute(@NonNull String attribute) {
        attributes.remove(attribute);
    }

    @NonNull
    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }
}
