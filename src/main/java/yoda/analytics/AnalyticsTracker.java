package yoda.analytics;

import android.view.View;

import androidx.core.util.Supplier;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for screens that report events by name, with or without attributes. Every
 * call goes through {@link Analytics}; attribute values are sent as text.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    private static HashMap<String, String> toAttributes(Map<String, ?> attributes) {
        HashMap<String, String> result = new HashMap<>();
        if (attributes != null) {
            for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                result.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    public static void trackEvent(String eventName) {
        Analytics.trackEvent(eventName);
    }

    public static void trackEvent(String eventName, Map<String, ?> attributes) {
        Analytics.trackEvent(eventName, toAttributes(attributes));
    }

    public static void track(String eventName) {
        trackEvent(eventName);
    }

    public static void track(String eventName, Map<String, ?> attributes) {
        trackEvent(eventName, attributes);
    }

    public static void trackWithProperties(String eventName, Map<String, ?> attributes) {
        trackEvent(eventName, attributes);
    }

    public static void trackWithAttributes(String eventName, Map<String, ?> attributes) {
        trackEvent(eventName, attributes);
    }

    public static void trackEventWithProperties(String eventName, Map<String, ?> attributes) {
        trackEvent(eventName, attributes);
    }

    public static void trackEventWithAttributes(String eventName, Map<String, ?> attributes) {
        trackEvent(eventName, attributes);
    }

    public static void logEvent(String eventName) {
        trackEvent(eventName);
    }

    public static void logEvent(String eventName, Map<String, ?> attributes) {
        trackEvent(eventName, attributes);
    }

    public static void send(String eventName) {
        trackEvent(eventName);
    }

    /**
     * Reports that a screen was shown, by its name.
     */
    public static void trackScreen(String screenName) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen_name", screenName);
        Analytics.trackEvent("screen_viewed", attributes);
    }

    /**
     * A debounced click listener that runs the given listener and then reports the click with the
     * attributes the supplier gives at that time.
     */
    public static View.OnClickListener trackClick(String eventName, Supplier<? extends Map<String, ?>> attributes,
                                                  View.OnClickListener clickListener) {
        return Analytics.trackClick(eventName, attributes == null ? null : () -> toAttributes(attributes.get()),
                clickListener);
    }

    public static View.OnClickListener trackedClickListener(String eventName, Supplier<? extends Map<String, ?>> attributes,
                                                            View.OnClickListener clickListener) {
        return trackClick(eventName, attributes, clickListener);
    }

    public static View.OnClickListener wrapClickListener(String eventName, Supplier<? extends Map<String, ?>> attributes,
                                                         View.OnClickListener clickListener) {
        return trackClick(eventName, attributes, clickListener);
    }

    /**
     * A tap on a communication banner: its campaign id, business service type and label (title
     * and short description).
     */
    public static void trackClick(String campaignId, String businessServiceType, String label) {
        trackEvent("communication_banner_clicked", bannerAttributes(campaignId, businessServiceType, label));
    }

    /** A communication banner shown: reported on every bind, with the same attributes as a tap. */
    public static void trackImpression(String campaignId, String businessServiceType, String label) {
        trackEvent("communication_banner_viewed", bannerAttributes(campaignId, businessServiceType, label));
    }

    private static Map<String, String> bannerAttributes(String campaignId, String businessServiceType, String label) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("campaign_id", campaignId);
        attributes.put("business_service_type", businessServiceType);
        attributes.put("label", label);
        return attributes;
    }
}
