/*
 * Static helpers that log picture-in-picture events. Each call builds a new string map and passes
 * it to Analytics.logEvent under a fixed event name. The capability report is deferred:
 * AnalyticsEventTagger.tagEvent calls back with a cluster pair, which putPair merges into the map
 * before logging. Fields passed through StringUtils.safeString are stored through it; screen_name
 * and the fields not wrapped are stored as given. The four screen events share the same five keys,
 * and the closed event also adds force_close.
 */
package yoda.rearch.core;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;

import yoda.analytics.Analytics;
import yoda.perf.AnalyticsEventTagger;

public class PipAnalytics {

    /**
     * Returns Unit so it can serve as the Kotlin callback that tagEvent invokes.
     */
    private static Unit reportPipCapability(boolean isDevicePipCapable, Pair cluster) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("is_capable_for_pip", String.valueOf(isDevicePipCapable));

        AnalyticsEventTagger.putPair(attrs, cluster);

        Analytics.logEvent("device_capable_for_pip", attrs);
        return Unit.INSTANCE;
    }

    public static void observePipCapability(boolean isDevicePipCapable) {
        // Logging waits until the tagger supplies the cluster; the capability flag is captured in
        // the lambda until then.
        AnalyticsEventTagger.Companion.tagEvent(cluster -> reportPipCapability(isDevicePipCapable, cluster));
    }

    /**
     * The caller's map is logged as given, with no keys added.
     */
    public static void trackPipException(HashMap attrs) {
        Analytics.logEvent("pip_exception", attrs);
    }

    public static void trackPipCalled(String screenName, String bookingId) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("screen_name", screenName);
        attrs.put("booking_id", StringUtils.safeString(bookingId));
        Analytics.logEvent("pip_called", attrs);
    }

    public static void trackPipScreenClosed(String screenName, String rideStatus, String textBody, String bookingId, String rideCategory, boolean forceClose) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("screen_name", screenName);
        attrs.put("ride_status", StringUtils.safeString(rideStatus));
        attrs.put("text_body", StringUtils.safeString(textBody));
        attrs.put("booking_id", StringUtils.safeString(bookingId));
        attrs.put("ride_category", rideCategory);
        // Stored as the string "true" or "false".
        attrs.put("force_close", Boolean.toString(forceClose));
        Analytics.logEvent("pip_screen_closed", attrs);
    }

    public static void trackPipScreenExpanded(String screenName, String rideStatus, String textBody, String bookingId, String rideCategory) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("screen_name", screenName);
        attrs.put("ride_status", StringUtils.safeString(rideStatus));
        attrs.put("text_body", StringUtils.safeString(textBody));
        attrs.put("booking_id", StringUtils.safeString(bookingId));
        attrs.put("ride_category", StringUtils.safeString(rideCategory));
        Analytics.logEvent("pip_screen_expanded", attrs);
    }

    public static void trackPipScreenLaunched(String screenName, String rideStatus, String textBody, String bookingId, String rideCategory) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("screen_name", screenName);
        attrs.put("ride_status", StringUtils.safeString(rideStatus));
        attrs.put("text_body", StringUtils.safeString(textBody));
        attrs.put("booking_id", StringUtils.safeString(bookingId));
        attrs.put("ride_category", StringUtils.safeString(rideCategory));
        Analytics.logEvent("pip_screen_launched", attrs);
    }

    public static void trackPipScreenShown(String screenName, String rideStatus, String textBody, String bookingId, String rideCategory) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("screen_name", screenName);
        attrs.put("ride_status", StringUtils.safeString(rideStatus));
        attrs.put("text_body", textBody);
        attrs.put("booking_id", StringUtils.safeString(bookingId));
        attrs.put("ride_category", StringUtils.safeString(rideCategory));
        Analytics.logEvent("pip_screen_shown", attrs);
    }
}
