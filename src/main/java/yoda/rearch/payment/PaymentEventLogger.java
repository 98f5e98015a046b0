package yoda.rearch.payment;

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
}
