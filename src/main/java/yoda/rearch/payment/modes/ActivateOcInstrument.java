/*
 * Action item for an activation entry. It takes its medium and large icons from the credit brand
 * utility's payment-sheet styles and uses visual type 1, where ActivateOcNewInstrument uses 0.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;
import yoda.utils.payment.OlaCreditBrandUtil;

public class ActivateOcInstrument extends InstrumentItem {
    public ActivateOcInstrument(Instrument instrument) {
        super(instrument);
        this.drawableMedium = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_MEDIUM);
        this.drawableLarge = OlaCreditBrandUtil.getBrandIconRes(OlaCreditBrandUtil.CreditBrandStyle.PAYMENT_SHEET_LARGE);
        setVisualType(1);
    }
}
