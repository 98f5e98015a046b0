package com.lorvinor.customer.ui.events;

/**
 * Posted when the credit subscription went through: the credit screens show the offer again.
 */
public class ShowOfferEvent {
}
