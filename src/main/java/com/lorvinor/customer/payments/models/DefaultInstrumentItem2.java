/*
 * A plain instrument item that keeps the normal instrument visual type and only sets fixed medium
 * and large drawable values.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;

public class DefaultInstrumentItem2 extends InstrumentItem {


    public DefaultInstrumentItem2(Instrument instrument) {
        super(instrument);

        drawableMedium = 2131231987;
        drawableLarge = 2131231986;
    }
}
