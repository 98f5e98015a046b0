package yoda.selfdrive;

import yoda.analytics.Analytics;

/**
 * Analytics events of the self-drive flow.
 */
public class SelfDriveTracker {

    private SelfDriveTracker() {
    }

    public static void trackCalendarOpen() {
        Analytics.trackSimpleEvent("self_drive_calendar_opened");
    }
}
