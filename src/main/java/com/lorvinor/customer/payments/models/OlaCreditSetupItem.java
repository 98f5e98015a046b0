/*
 * Uses the same drawables as OlaCreditItem, looked up from OlaCreditBrandUtil, but marks the item
 * TYPE_SETUP so isSetup() returns true; it extends InstrumentItem directly, not
 * SetupInstrumentItem.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;
import yoda.utils.payment.OlaCreditBrandUtil;

public class OlaCreditSetupItem extends InstrumentItem {
    public OlaCreditSetupItem(Instrument instrument) {
        super(instrument);
        drawableMedium = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_MEDIUM);
        drawableLarge = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_LARGE);

        setVisualType(TYPE_SETUP);
    }
}
