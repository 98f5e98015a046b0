package com.lorvinor.customer.payments.models;

/**
 * One instrument a payment sheet offers: the row the payments list builds for it, with its id and type.
 */
public class InstrumentWrapper {

    public final InstrumentItem item;

    public InstrumentWrapper(InstrumentItem item) {
        this.item = item;
    }

    public String getInstrumentId() {
        return item.mInstrument != null ? item.mInstrument.instrumentId : null;
    }

    public String getType() {
        return item.mInstrument != null && item.mInstrument.attributes != null ? item.mInstrument.attributes.type : null;
    }

    public CharSequence getTitle() {
        return item.title;
    }
}
