/*
 * A single shared instance that wraps Firebase Performance traces keyed by name, with at most one
 * running per name. Each trace other than APP_LAUNCH records its start time; when it stops, its
 * elapsed milliseconds are stored under name + "_updated" and a countdown from 3 drops by one.
 * When the countdown hits zero, the stored durations are added to APP_LAUNCH as a metric, that
 * trace is stopped, and both maps are cleared. The GPS trace starts together with a location
 * observer and ends on the first non-null location.
 */
package com.lorvinor.customer.utils;

import android.location.Location;

import androidx.lifecycle.Observer;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

import yoda.location.LocationManager;

public enum  PerfTrace implements Observer<Location> {
    INSTANCE ;

    public static final String APP_LAUNCH = "app_launch";
    public static final String FIRST_CABINFO = "first_cabinfo";
    public static final String APP_LAUNCH_LOGIN = "app_launch_login";
    public static final String FIRST_DISCOVERY_API_CALL = "first_discovery_api_call";
    public static final String GPS_RENDERING = "gps_rendering";
    public static final String LAUNCH_TRACE_DURATION = "total_trace_duration";
    public static final String CABINFO_PARSE = "cabinfo_parse";

    /**
     * Holds only running traces; stop removes each entry, which lets the same name be started
     * again.
     */
    private HashMap<String, Trace> traces = new HashMap<>();
    /**
     * Keys are trace names holding start timestamps, or name + "_updated" holding elapsed
     * milliseconds.
     */
    private HashMap<String, Long> mTraceDurationMap = new HashMap<>();
    private long appLaunchTime;
    /**
     * Counts down as timed traces stop; the launch metric is reported only when it equals zero.
     */
    private int launchTraceCount = 3;

    private Trace createTrace(String traceName) {
        Trace trace =FirebasePerformance.getInstance().newTrace(traceName);
        // APP_LAUNCH gets no start time, so stopping it never changes the countdown.
        if (!traceName.equalsIgnoreCase(APP_LAUNCH)) {
            mTraceDurationMap.put(traceName, System.currentTimeMillis());
        }
        traces.put(traceName, trace);
        return trace;
    }

    private void traceAppLaunch () {
        Trace trace;
        for (String key:mTraceDurationMap.keySet()) {
            // Only "_updated" entries count, so start times of traces still running are skipped.
            // For example, durations of 1200, 300 and 450 add 1950.
            appLaunchTime = appLaunchTime + (key.endsWith("_updated") && mTraceDurationMap.get(key) != null ? mTraceDurationMap.get(key) : 0);
        }
        if ((trace = traces.get(APP_LAUNCH)) != null) {
            trace.incrementMetric(LAUNCH_TRACE_DURATION, appLaunchTime);
            trace.stop();
        }
        // Both maps are cleared even when no APP_LAUNCH trace was running to receive the metric.
        traces.clear();
        mTraceDurationMap.clear();
    }

    private void updateDuration(String tracename) {
        if (mTraceDurationMap.containsKey(tracename)) {
            // A trace started at 1000 and stopped at 1800 stores 800 under its "_updated" key.
            mTraceDurationMap.put(tracename + "_updated", System.currentTimeMillis() - mTraceDurationMap.get(tracename));
            mTraceDurationMap.remove(tracename);
            --launchTraceCount;
        }
    }

    public void start(String traceName) {
        // Starting a name that is already running is ignored, so its first start time is kept.
        if (!traces.containsKey(traceName)) {
            Trace trace = createTrace(traceName);
            trace.start();
        }
    }

    public void startGPS() {
        start(GPS_RENDERING);
        LocationManager.INSTANCE.currentLocation().observeForever(this);
    }

    public void stop(String traceName) {
        // Stopping a name that isn't running does nothing.
        if (traces.containsKey(traceName)) {
            traces.get(traceName).stop();
            traces.remove(traceName);
            updateDuration(traceName);
            if (launchTraceCount == 0) {
                traceAppLaunch();
            }
        }
    }

    public void stopGPS() {
        stop(GPS_RENDERING);
        LocationManager.INSTANCE.currentLocation().removeObserver(this);
    }

    @Override
    public void onChanged(Location location) {
        // Null locations are ignored; the first real fix stops the GPS trace and removes this
        // observer.
        if (location != null) {
            stopGPS();
        }
    }
}
