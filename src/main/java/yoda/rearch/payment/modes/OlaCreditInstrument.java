/*
 * Credit payment item whose medium and large icons come from the brand utility's DisplayStyle
 * payment-sheet styles. It sets no visual type, and the factory does not mark it as an action.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;
import yoda.rearch.payment.OlaCreditBrandUtil;

public class OlaCreditInstrument extends InstrumentItem {
    public OlaCreditInstrument(Instrument instrument) {
        super(instrument);
        this.drawableMedium = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.DisplayStyle.PAYMENT_SHEET_MEDIUM);
        this.drawableLarge = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.DisplayStyle.PAYMENT_SHEET_LARGE);
    }
}
