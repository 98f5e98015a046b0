/*
 * Wraps an instrument as an information row: base fields are copied as usual, then the visual type
 * is switched to TYPE_INFO.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;

public class InfoInstrumentItem extends InstrumentItem {

    public InfoInstrumentItem(Instrument instrument) {
        super(instrument);
        setVisualType(TYPE_INFO);
    }
}
