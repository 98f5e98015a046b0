package com.lorvinor.payments.processor;

import java.util.List;
import java.util.Map;

/**
 * Picks the card gateway for a currency from the app config's "payment_gateways" (gateway name to the
 * currencies it serves, e.g. {"adyen": ["AUD", "GBP"]}).
 */
public final class PaymentProcessorFactory {

    private final Map<String, List<String>> gateways;

    private PaymentProcessorFactory(Map<String, List<String>> gateways) {
        this.gateways = gateways;
    }

    @SuppressWarnings("unchecked")
    public static PaymentProcessorFactory fromConfig(Map config) {
        return new PaymentProcessorFactory((Map<String, List<String>>) config);
    }

    /** The gateway that serves the currency, or null when none does. */
    public PaymentProcessor forCurrency(String currencyCode) {
        if (gateways == null || currencyCode == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> gateway : gateways.entrySet()) {
            if ("adyen".equalsIgnoreCase(gateway.getKey()) && gateway.getValue() != null
                    && gateway.getValue().contains(currencyCode.toUpperCase())) {
                return new AdyenPaymentProcessor();
            }
        }
        return null;
    }
}
