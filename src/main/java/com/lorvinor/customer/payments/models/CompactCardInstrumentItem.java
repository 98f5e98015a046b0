/*
 * Builds a setup-type item for a card instrument, with its own fixed large and medium drawable
 * values in place of the base zeros.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;

public class CompactCardInstrumentItem extends SetupInstrumentItem {

    public CompactCardInstrumentItem(Instrument instrument, boolean useNickName) {
        super(instrument);
        drawableLarge = 2131231738;
        drawableMedium = 2131231737;

        setVisualType(TYPE_SETUP);
    }
}
