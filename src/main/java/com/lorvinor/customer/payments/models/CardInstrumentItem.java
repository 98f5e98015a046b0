/*
 * Builds a setup-type list item for a card instrument, replacing the zero drawable values left by
 * the base constructor with fixed ones.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;

public class CardInstrumentItem extends SetupInstrumentItem {

    public CardInstrumentItem(Instrument instrument) {
        super(instrument);

        drawableLarge = 2131231983;
        drawableMedium = 2131231982;

        setVisualType(TYPE_SETUP);
    }
}
