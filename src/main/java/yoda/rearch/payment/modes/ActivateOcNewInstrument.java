/*
 * Uses the same branded medium and large icons as ActivateOcInstrument, taken from the brand
 * utility's payment-sheet styles, but sets visual type 0 instead of 1. The factory marks it as an
 * action.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;
import yoda.utils.payment.OlaCreditBrandUtil;

public class ActivateOcNewInstrument extends InstrumentItem {
    public ActivateOcNewInstrument(Instrument instrument) {
        super(instrument);
        this.drawableMedium = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_MEDIUM);
        this.drawableLarge = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_LARGE);
        setVisualType(0);
    }
}
