/*
 * Static helpers that log app-service events through Analytics, each with a new string map and a
 * fixed event name. trackActivityRecreated also adds heap figures from the Java Runtime.
 * trackLowMemory logs with no attributes, and the other methods store their arguments as strings,
 * passing some through StringUtils.safeString first.
 */
package yoda.rearch.core;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

public class ServiceAnalytics {

    /**
     * Adds four heap figures as strings to the map that is passed in.
     */
    private static void addMemoryStats(HashMap<String, String> map) {
        long maxHeap = Runtime.getRuntime().maxMemory();
        long totalHeap = Runtime.getRuntime().totalMemory();
        long freeHeap = Runtime.getRuntime().freeMemory();
        // Measures how much the heap can still grow, not free space inside the allocated heap:
        // with max 512 MB and total 128 MB the result is 75.0. It falls back to 0 when maxMemory
        // reports 0.
        float percentFree = maxHeap > 0 ? 100.0f * (1.0f - (float) totalHeap / (float) maxHeap) : 0.0f;

        map.put("max_heap_memory", String.valueOf(maxHeap));
        map.put("total_heap_memory", String.valueOf(totalHeap));
        map.put("free_heap_memory", String.valueOf(freeHeap));
        map.put("percent_heap_available", String.valueOf(percentFree));
    }

    public static void trackActivityRecreated(String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        addMemoryStats(map);
        Analytics.logEvent("activity_re_created", map);
    }

    /**
     * A screen that opened without the data it needs; screen is the class that noticed it.
     */
    public static void trackInvalidState(String screen) {
        HashMap<String, String> map = new HashMap<>();
        map.put("screen", screen);
        Analytics.logEvent("invalid_state", map);
    }

    public static void trackAnimateCameraException(String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", StringUtils.safeString(error));
        Analytics.logEvent("animate_camera_exception", map);
    }

    public static void trackLowGpsFlow(String serviceType, String source, boolean hasGPS) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", serviceType);
        map.put("source", StringUtils.safeString(source));
        map.put("gps_available", String.valueOf(hasGPS));
        Analytics.logEvent("low_gps_flow", map);
    }

    public static void trackLowMemory() {
        // Sends the event name alone, with no attribute map.
        Analytics.logEventWithoutAttributes("on_low_memory");
    }

    public static void trackRestoreSavedInstanceData(String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        Analytics.logEvent("retrieve_saved_instance_data", map);
    }

    public static void trackSideMenuClicked(String screen) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("source", screen);
        Analytics.logEvent("side_menu_clicked", attrs);
    }

    public static void trackTrimMemory(int level) {
        HashMap<String, String> map = new HashMap<>();
        // Stores the trim level exactly as it was passed, as a decimal string.
        map.put("level", String.valueOf(level));
        Analytics.logEvent("on_trim_memory", map);
    }
}
