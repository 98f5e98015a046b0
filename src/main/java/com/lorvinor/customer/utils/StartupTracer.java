/*
 * Times app startup with Firebase Performance traces held in a single enum instance. start opens a
 * named trace once, and stop closes it. For traces other than app_launch, stop also records the
 * elapsed wall-clock time under the name plus "_updated". After three such timed traces stop,
 * their durations are summed into app_launch's total_trace_duration metric, that trace is stopped
 * and both maps are cleared. The GPS trace registers as a location observer, so the first location
 * ends it.
 */
package com.lorvinor.customer.utils;

import android.location.Location;

import androidx.lifecycle.Observer;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

import yoda.location.LocationTracker;

public enum StartupTracer implements Observer<Location> {
    INSTANCE;

    public static final String APP_LAUNCH = "app_launch";
    public static final String APP_LAUNCH_LOGIN = "app_launch_login";
    public static final String FIRST_DISCOVERY_API_CALL = "first_discovery_api_call";
    public static final String GPS_RENDERING = "gps_rendering";
    public static final String FIRST_CABINFO  = "first_cabinfo";
    public static final String CABINFO_PARSE  = "cabinfo_parse";
    public static final String LAUNCH_TRACE_DURATION  = "total_trace_duration";

    private HashMap<String, Trace> traces = new HashMap<>();
    private HashMap<String, Long> mTraceDurationMap = new HashMap<>();
    private long appLaunchTime;
    /**
     * Counts down the timed traces still to stop before the app_launch trace is closed.
     */
    private int launchTraceCount = 3;

    private Trace createTrace(String identifier) {
        Trace trace = FirebasePerformance.getInstance().newTrace(identifier);
        // app_launch gets no start time, so stopping it directly never counts toward
        // launchTraceCount.
        if(!identifier.equalsIgnoreCase(APP_LAUNCH)) {
            mTraceDurationMap.put(identifier, System.currentTimeMillis());
        }
        traces.put(identifier, trace);
        return trace;
    }

    private void traceAppLaunch() {
        for (String key : mTraceDurationMap.keySet()) {
            // For example, timed traces of 120, 300 and 80 ms add 500 to appLaunchTime.
            if (key.endsWith("_updated")) {
                appLaunchTime += (mTraceDurationMap.get(key) != null ? mTraceDurationMap.get(key) : 0);
            }
        }
        Trace trace = traces.get(APP_LAUNCH);
        if (trace != null) {
            trace.incrementMetric(LAUNCH_TRACE_DURATION, appLaunchTime);
            trace.stop();
        }
        traces.clear();
        mTraceDurationMap.clear();
    }

    private void updateDuration(String identifier) {
        if(mTraceDurationMap.containsKey(identifier)) {
            mTraceDurationMap.put(identifier+"_updated", System.currentTimeMillis()-mTraceDurationMap.get(identifier));
            mTraceDurationMap.remove(identifier);
            launchTraceCount--;
        }
    }

    public void start(String identifier) {
        // A repeated start of a running trace is ignored, keeping its original start time.
        if(!traces.containsKey(identifier))
            createTrace(identifier).start();
    }

    public void startGPS() {
        start(GPS_RENDERING);
        // observeForever keeps this observer registered, independent of any lifecycle, until
        // stopGPS removes it.
        LocationTracker.INSTANCE.currentLocation().observeForever(this);
    }

    public void stop(String identifier) {
        if(traces.containsKey(identifier)) {
            traces.get(identifier).stop();
            traces.remove(identifier);
            updateDuration(identifier);
            if(launchTraceCount == 0) {
                traceAppLaunch();
            }
        }
    }

    public void stopGPS() {
        stop(GPS_RENDERING);
        LocationTracker.INSTANCE.currentLocation().removeObserver(this);
    }

    @Override
    public void onChanged(Location location) {
        if (location != null) {
            stopGPS();
        }
    }


}
