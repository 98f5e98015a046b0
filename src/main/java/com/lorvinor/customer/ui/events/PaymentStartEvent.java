package com.lorvinor.customer.ui.events;

/**
 * Posted sticky by a screen that sends the user away to load the wallet: when the credit screens start again, they
 * go back to the offer and start the payment there.
 */
public class PaymentStartEvent {
}
