/*
 * Builds an instrument item with corporate wallet icons. Its compactTitle is the instrument's
 * compact label, or an empty string when there is none, instead of its title.
 */
package com.lorvinor.customer.payments.models;

import com.lorvinor.customer.R;

import yoda.payment.model.Instrument;

public class CorpWalletItem extends InstrumentItem {

    public CorpWalletItem(Instrument instrument) {
        super(instrument);
        drawableMedium = R.drawable.ic_corp_wallet_payment_sheet;
        drawableLarge = 2131232017;

        compactTitle = getCompactLabel();
    }
}
