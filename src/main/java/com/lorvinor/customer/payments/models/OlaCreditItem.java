/*
 * Builds a regular instrument item whose medium and large drawables come from OlaCreditBrandUtil,
 * using the payment-sheet medium and large brand styles.
 */
package com.lorvinor.customer.payments.models;

import yoda.payment.model.Instrument;
import yoda.utils.payment.OlaCreditBrandUtil;

public class OlaCreditItem extends InstrumentItem {
    public OlaCreditItem(Instrument instrument) {
        super(instrument);
        drawableMedium = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_MEDIUM);
        drawableLarge = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_LARGE);
    }
}
