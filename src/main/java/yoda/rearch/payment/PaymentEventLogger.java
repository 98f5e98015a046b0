package yoda.rearch.payment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/** Logs the outcome of a payment, with where it came from and how long it took. */
public final class PaymentEventLogger {

    private PaymentEventLogger() {
    }

    public static void logPaymentStatus(String source, String status, String message, String errorCode, long durationMs) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("status", status);
        params.put("message", message);
        params.put("error_code", errorCode);
        params.put("duration", String.valueOf(durationMs));
        Analytics.trackEvent("payment_status", params);
    }

    /** Logs a step of a payment flow of a screen. */
    public static void log(Context context, String event) {
        log(context, event, new HashMap<>());
    }

    /** Logs a step of a payment flow of a screen, with its details (an error's codes). */
    public static void log(Context context, String event, Map<String, String> details) {
        Map<String, String> params = new HashMap<>(details);
        params.put("event", event);
        params.put("screen", context != null ? context.getClass().getSimpleName() : null);
        Analytics.trackEvent("payment_flow", params);
    }
}
