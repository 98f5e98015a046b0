/*
 * Static methods tag outstation calendar and leave-time events. Each builds a fresh map with
 * service_type fixed to "outstation" and sends it through Analytics.logEvent. The track methods
 * only forward to the matching log methods, so both names produce identical events.
 */
package yoda.analytics.outstation;

import java.util.HashMap;

import yoda.analytics.Analytics;

public class OutstationAnalyticsHelper {
    public static void logCalendarShown(String serviceType, String mode) {

        HashMap<String, String> params = new HashMap<>();
        // Here mode is sent as "source", while serviceType fills both "trip_type" and "mode".
        params.put("source", mode);
        params.put("trip_type", serviceType);
        params.put("service_type", "outstation");
        params.put("mode", serviceType);
        Analytics.logEvent("calender_screen_shown", params);
    }

    public static void logCalendarClosed(String mode) {

        HashMap<String, String> params = new HashMap<>();
        params.put("mode", mode);
        params.put("service_type", "outstation");
        // Only one argument is available here, so mode fills both "mode" and "trip_type".
        params.put("trip_type", mode);
        Analytics.logEvent("calender_screen_closed", params);
    }

    public static void logCalendarConfirm(long leaveTimeStamp, long returnTimeStamp, String mode) {

        HashMap<String, String> params = new HashMap<>();
        params.put("mode", mode);
        params.put("trip_type", mode);
        params.put("service_type", "outstation");
        // Timestamps are sent as the decimal string of the long, in whatever unit the caller uses.
        // A leave time of 0 is still sent.
        params.put("leave_timestamp", String.valueOf(leaveTimeStamp));
        // The return time is added only when it is positive. For example, 0 or -1 leaves
        // "return_timestamp" out of the event entirely.
        if (returnTimeStamp > 0) {
            params.put("return_timestamp",
                    String.valueOf(returnTimeStamp));
        }
        Analytics.logEvent("outstation_calendar_confirm", params);
    }

    public static void logLeaveTimeSelected(long leaveTimeStamp, String source, String mode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("mode", mode);
        params.put("trip_type", mode);
        params.put("service_type", "outstation");
        params.put("leave_timestamp", String.valueOf(leaveTimeStamp));
        Analytics.logEvent("leave_time_selected", params);
    }

    public static void trackCalendarShown(String serviceType, String mode) {
        logCalendarShown(serviceType, mode);
    }

    public static void trackCalendarDismissed(String mode) {
        logCalendarClosed(mode);
    }
}
