/*
 * Builds a standard instrument item that uses one payment-sheet drawable for both the medium and
 * large sizes.
 */
package com.lorvinor.customer.payments.models;

import com.lorvinor.customer.R;

import yoda.payment.model.Instrument;

public class OlaMoneyItem extends InstrumentItem {


    public OlaMoneyItem(Instrument instrument) {
        super(instrument);

        drawableMedium = R.drawable.ic_ola_money_payment_sheet;
        drawableLarge = R.drawable.ic_ola_money_payment_sheet;
    }
}
