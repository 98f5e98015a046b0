package yoda.rearch.blocker;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Events of the booking blocker sheet of a confirmation screen: shown, then proceeded or
 * dismissed, each with the screen (source) that showed it.
 */
public final class BlockerSheetTracker {

    private static String source = "NA";

    private BlockerSheetTracker() {
    }

    public static void setSource(String sheetSource) {
        source = sheetSource != null ? sheetSource : "NA";
    }

    public static void trackShown() {
        track("blocker_sheet_shown");
    }

    public static void trackProceeded() {
        track("blocker_sheet_proceeded");
    }

    public static void trackDismissed() {
        track("blocker_sheet_dismissed");
    }

    private static void track(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        Analytics.trackEvent(eventName, params);
    }
}
