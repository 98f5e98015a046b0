package com.lorvinor.customer.confirmation.callbacks;

/**
 * Told the payment panel's message for the chosen instrument (null when it has none).
 */
public interface CommunicationListener {

    void onPaymentMessage(String message);
}
