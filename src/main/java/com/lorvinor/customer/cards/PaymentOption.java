/*
 * Pairs a payment instrument with its payment flow and a selected flag fixed at construction, and
 * exposes only the flow, the instrument id and the flag.
 */
package com.lorvinor.customer.cards;

import daltetia.payment.PaymentFlow;
import yoda.payment.model.Instrument;

public class PaymentOption {
    private Instrument instrument;
    private PaymentFlow paymentMethod;
    private boolean selected;


    public PaymentOption(Instrument instrument, PaymentFlow paymentMethod, boolean selected) {
        this.instrument = instrument;
        this.paymentMethod = paymentMethod;
        this.selected = selected;
    }

    public PaymentFlow getPaymentMethod() {
        return paymentMethod;
    }

    public String getInstrumentId() {
        // A missing instrument gives an empty id instead of null.
        return instrument != null ? instrument.instrumentId : "";
    }

    public boolean isSelected() {
        return selected;
    }
}
