/*
 * One shared tracker, made on the first getInstance call, appends each tracked event and logs it
 * at debug level. getInstance locks the class, and the other methods lock the instance.
 */
package com.dortedex.axismerchantsdk.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Collects the UPI SDK's analytics events of the session, in order. */
public class AxisTracker {
    private static final String TAG = "AxisTracker";
    private static AxisTracker instance;

    private final List<Event> events = new ArrayList<>();

    public static synchronized AxisTracker getInstance() {
        if (instance == null) instance = new AxisTracker();
        return instance;
    }

    public synchronized void track(Event event) {
        events.add(event);
        Log.d(TAG, event.toString());
    }

    public synchronized List<Event> getEvents() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(events);
    }
}
