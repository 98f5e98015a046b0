/*
 * Instrument item whose visual type is TYPE_SETUP, so isSetup() returns true; the card setup items
 * extend it.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;

public class SetupInstrumentItem extends InstrumentItem {

    public SetupInstrumentItem(Instrument instrument) {
        super(instrument);

        setVisualType(TYPE_SETUP);
    }
}
