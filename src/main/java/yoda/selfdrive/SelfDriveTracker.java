package yoda.selfdrive;

import yoda.analytics.Analytics;

/**
 * Analytics of the self-drive discovery tab.
 */
public final class SelfDriveTracker {

    private SelfDriveTracker() {
    }

    /** The date-time sheet of a new self-drive booking was opened. */
    public static void trackCalendarOpen() {
        Analytics.trackEvent("self_drive_calendar_opened");
    }

    /** Plan drive was tapped on the self-drive tab (it opens the date-time sheet). */
    public static void trackPlanDriveClick() {
        Analytics.trackEvent("self_drive_plan_drive_clicked");
    }
}
