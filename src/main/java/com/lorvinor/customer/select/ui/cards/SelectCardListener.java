package com.lorvinor.customer.select.ui.cards;

/** Told what the user does on the Select (ride plan) card shown after a payment. */
public interface SelectCardListener {

    /** "Got it": the card goes. */
    void onGotIt();

    /** "Know more": the card goes and the plan's intro opens. */
    void onKnowMore();
}
