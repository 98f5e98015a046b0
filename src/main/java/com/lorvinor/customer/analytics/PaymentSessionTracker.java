package com.lorvinor.customer.analytics;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The analytics of one payment: the screen it is made from and its flow (booking, purchase,
 * refund...), sent with each of its events.
 */
public class PaymentSessionTracker {

    private final String source;
    private final String flowType;

    public PaymentSessionTracker(String source, String flowType) {
        this.source = source;
        this.flowType = flowType;
    }

    /** The card payment was handed to the payment gateway. */
    public void trackPaymentStart() {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("flow_type", flowType);
        Analytics.trackEvent("payment started", params);
    }
}
