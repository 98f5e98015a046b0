package com.lorvinor.customer.tracking;

import android.app.Activity;

import com.lorvinor.customer.events.EventTracker;

/** Makes the event trackers of the app's screens. */
public class TrackerComponent {

    /** The tracker of an activity's events (named after the activity). */
    public EventTracker createActivityTracker(Activity activity) {
        return new EventTracker(activity != null ? activity.getClass().getSimpleName() : "NA");
    }
}
