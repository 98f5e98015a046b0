package yoda.payment;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Analytics of the payment instrument screens.
 */
public final class PaymentTracker {

    private PaymentTracker() {
    }

    /** A linked instrument (card, PayPal) was removed, or its removal failed. */
    public static void trackCardRemoval(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        Analytics.trackEvent("card removal", params);
    }

    /** A card was added from the screen given. */
    public static void onCardAdded(String source) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source == null ? "NA" : source);
        Analytics.trackEvent("card added from screen", params);
    }
}
