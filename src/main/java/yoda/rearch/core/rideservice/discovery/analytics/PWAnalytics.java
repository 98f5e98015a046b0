/*
 * Static helpers that send two analytics events through AnalyticsTracker: one before a PWA is
 * triggered, and one reporting a PWA load state. String inputs pass through StringUtils.nullSafe
 * before they are added to the event map.
 */
package yoda.rearch.core.rideservice.discovery.analytics;

import java.util.HashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import yoda.analytics.AnalyticsTracker;
import com.lorvinor.customer.utils.StringUtils;

@SuppressWarnings("WeakerAccess")
public final class PWAnalytics {

    private PWAnalytics() {
        //Helper class
    }

    public static void trackPreTrigger(String type, String method) {
        Map<String, String> data = new HashMap<>();
        data.put("pwa_method", StringUtils.nullSafe(method));
        data.put("pwa_type", StringUtils.nullSafe(type));
        AnalyticsTracker.trackEvent("pre_pwa_trigger", data);
    }

    public static void trackLoadState(String source, State success) {
        Map<String, String> data = new HashMap<>();
        data.put("pwa_source", StringUtils.nullSafe(source));
        String status;
        // Each State maps to its own constant name as the status value. A null state throws
        // NullPointerException at the switch, and the default branch throws
        // NoWhenBranchMatchedException.
        switch (success) {
            case PWA_LOADED_SUCCESS_FULL:
                status = "PWA_LOADED_SUCCESS_FULL";
                break;
            case PWA_LOAD_FAILED:
                status = "PWA_LOAD_FAILED";
                break;
            case PWA_LOAD_ABORTED:
                status = "PWA_LOAD_ABORTED";
                break;
            case PWA_LOAD_TRIGGERED:
                status = "PWA_LOAD_TRIGGERED";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        data.put("status", status);
        AnalyticsTracker.trackEvent("PWA_LOADED", data);
    }

    public enum State {
        PWA_LOAD_TRIGGERED,
        PWA_LOADED_SUCCESS_FULL,
        PWA_LOAD_FAILED,
        PWA_LOAD_ABORTED
    }
}
