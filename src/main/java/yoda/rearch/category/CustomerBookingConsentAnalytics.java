package yoda.rearch.category;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Every event is tagged with the service last passed to setService. The field is static, so the
 * value is shared by all callers and kept until it is overwritten.
 */
public class CustomerBookingConsentAnalytics {

    private static String service;

    public static void setService(String service) {
        CustomerBookingConsentAnalytics.service = service;
    }

    public static void trackConfirmClick() {
        Map<String, String> tags = new HashMap<>();
        tags.put("service", StringUtils.emptyIfNull(service));
        Analytics.trackEvent("booking_blocker_confirm_click", tags);
    }

    public static void trackCancelClick() {
        Map<String, String> tags = new HashMap<>();
        tags.put("service", StringUtils.emptyIfNull(service));
        Analytics.trackEvent("booking_blocker_cancel_click", tags);
    }

    public static void trackSheetShown() {
        Map<String, String> tags = new HashMap<>();
        tags.put("service", StringUtils.emptyIfNull(service));
        Analytics.trackEvent("booking_blocker_sheet_shown", tags);
    }

    // The names the consent screens call: accepting is a confirm click, declining or dismissing
    // a cancel click, and showing the consent a sheet shown.
    public static void trackConsentAccepted() {
        trackConfirmClick();
    }

    public static void trackConsentDeclined() {
        trackCancelClick();
    }

    public static void trackConsentDismissed() {
        trackCancelClick();
    }

    public static void trackConsentShown() {
        trackSheetShown();
    }

    /**
     * The screen the consent sheet was opened from, with the current service.
     */
    public static void trackConsentSource(String source) {
        Map<String, String> tags = new HashMap<>();
        tags.put("service", StringUtils.emptyIfNull(service));
        tags.put("source", StringUtils.emptyIfNull(source));
        Analytics.trackEvent("booking_blocker_source", tags);
    }
}
