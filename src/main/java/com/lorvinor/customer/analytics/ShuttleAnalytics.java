package com.lorvinor.customer.analytics;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The shuttle screens' analytics: failed requests (the API, its reason, the http code, whether the
 * user saw an error and what it said), empty answers, menu and button taps, and the steps of the
 * ticket, pass, reschedule and route-suggestion flows. The several names a failure is tracked
 * under all send the same event.
 */
public final class ShuttleAnalytics {

    private ShuttleAnalytics() {
    }

    /**
     * The http status of a failed request, or 0 when it never got an answer.
     */
    public static int getErrorCode(Throwable error) {
        if (error instanceof VolleyError) {
            NetworkResponse response = ((VolleyError) error).networkResponse;
            if (response != null) {
                return response.statusCode;
            }
        }
        return 0;
    }

    public static int errorCode(Throwable error) {
        return getErrorCode(error);
    }

    public static int getFailureReason(Throwable error) {
        return getErrorCode(error);
    }

    public static int getErrorMessage(Throwable error) {
        return getErrorCode(error);
    }

    /**
     * A short reason for a failed request, as the app's analytics write it.
     */
    public static String getErrorReason(Throwable error) {
        return AnalyticsTracker.getErrorReason(error);
    }

    /**
     * A failed request: its API, the reason, the http code, whether an error was shown and what.
     */
    public static void trackApiFailure(String api, String reason, int code, boolean errorShown, String errorText) {
        Map<String, String> params = new HashMap<>();
        params.put("api", api);
        params.put("reason", reason != null ? reason : "NA");
        params.put("code", String.valueOf(code));
        params.put("error_shown", errorShown ? "yes" : "no");
        params.put("error_text", errorText != null ? errorText : "NA");
        Analytics.trackEvent("shuttle_api_failure", params);
    }

    public static void trackFailure(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    public static void logApiFailure(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    public static void logApiError(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    public static void trackApiError(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    public static void trackFailureResponse(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    public static void track(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    public static void trackPassInfoError(String api, String reason, int code, boolean errorShown, String errorText) {
        trackApiFailure(api, reason, code, errorShown, errorText);
    }

    /**
     * A failed request the user was not told of, with its http code.
     */
    public static void trackFailure(String api, int code) {
        trackApiFailure(api, "NA", code, false, null);
    }

    public static void trackRequestFailure(String api, int code) {
        trackFailure(api, code);
    }

    /**
     * A failed request the user was not told of, with its reason.
     */
    public static void trackFailure(String api, String reason) {
        trackApiFailure(api, reason, 0, false, null);
    }

    public static void trackErrorEvent(String api, int code) {
        trackFailure(api, code);
    }

    public static void logApiFailure(String api) {
        trackFailure(api, 0);
    }

    public static void logSilentFailure(String api) {
        trackFailure(api, 0);
    }

    /**
     * A request that came back without the data asked for.
     */
    public static void trackEmpty(String api) {
        Map<String, String> params = new HashMap<>();
        params.put("api", api);
        Analytics.trackEvent("shuttle_api_empty_response", params);
    }

    public static void trackEvent(String eventName, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        Analytics.trackEvent(eventName, params);
    }

    public static void trackEvent(String eventName) {
        Analytics.trackEvent(eventName);
    }

    /** Show timings on the stops screen: whether the rider picked a stop or kept the first one. */
    public static void trackShowTimings(boolean stopSelected) {
        trackEvent("Shuttle_show_timings_clicked", "stop_selected", String.valueOf(stopSelected));
    }

    /** The stops screen was left, and why (no stops, the rider went back). */
    public static void trackExit(String reason) {
        trackEvent("Shuttle_stopselect_exit", "reason", reason);
    }

    public static void trackEvent(String eventName, Map<String, String> params) {
        Analytics.trackEvent(eventName, params);
    }

    public static void trackMenuAction(String action) {
        trackEvent("Shuttle_menu_action", "action", action);
    }

    public static void trackCancel(String reason) {
        trackEvent("Shuttle_cancel", "reason", reason);
    }

    public static void trackClick(String action) {
        trackEvent("Shuttle_click", "action", action);
    }

    public static void trackCouponEvent(String eventName) {
        Analytics.trackEvent(eventName);
    }

    public static void trackRescheduleAction(String action) {
        trackEvent("Shuttle_pass_reschedule", "action", action);
    }

    public static void trackSuggestRouteOpened(String source) {
        trackEvent("Shuttle_suggest_route_opened", "source", source);
    }

    public static void trackSuggestRouteSubmitted(boolean departTimeChanged, boolean returnTimeChanged) {
        Map<String, String> params = new HashMap<>();
        params.put("depart_time_changed", String.valueOf(departTimeChanged));
        params.put("return_time_changed", String.valueOf(returnTimeChanged));
        Analytics.trackEvent("Shuttle_suggest_route_submitted", params);
    }

    /**
     * The confirm button of a ticket or pass booking: its kind, where the booking came from,
     * whether it is tagged to a corporate profile and whether a coupon is applied.
     */
    public static void trackConfirmClicked(String type, String source, boolean corporateTagged, boolean couponApplied) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("source", source != null ? source : "NA");
        params.put("corporate_tagged", String.valueOf(corporateTagged));
        params.put("coupon_applied", String.valueOf(couponApplied));
        Analytics.trackEvent("Shuttle_confirm_clicked", params);
    }

    /**
     * The result of paying for a ticket or a pass.
     */
    public static void trackPaymentResult(boolean pass, String status, String result) {
        Map<String, String> params = new HashMap<>();
        params.put("type", pass ? "pass" : "ticket");
        params.put("status", status);
        params.put("result", result);
        Analytics.trackEvent("Shuttle_payment_result", params);
    }

    /**
     * The continue button of the pass screen: whether a return trip was offered, the trip kind, the
     * pass chosen and whether the times were changed.
     */
    public static void trackPassContinue(boolean returnOffered, String tripType, int passIndex,
                                         boolean departTimeChanged, boolean returnTimeChanged) {
        Map<String, String> params = new HashMap<>();
        params.put("return_offered", String.valueOf(returnOffered));
        params.put("trip_type", tripType);
        params.put("pass_index", String.valueOf(passIndex));
        params.put("depart_time_changed", String.valueOf(departTimeChanged));
        params.put("return_time_changed", String.valueOf(returnTimeChanged));
        Analytics.trackEvent("Shuttle_pass_continue", params);
    }
}
