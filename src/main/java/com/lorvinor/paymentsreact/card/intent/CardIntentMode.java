package com.lorvinor.paymentsreact.card.intent;

/**
 * Card flows this intent can start, from adding a card to paying.
 */
public enum CardIntentMode {
    ADD,
    VIEW,
    VISA_SINGLE_CLICK,
    PAY_IN_TRIP,
    PAY_OUTSTANDING,
    ADD_AND_PAY,
    CHANGE_AND_PAY,
    /** The upfront payment of a booking, with the chosen instrument, before the ride. */
    ADVANCE_PAYMENT
}
